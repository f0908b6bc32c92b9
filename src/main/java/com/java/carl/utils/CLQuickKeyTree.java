/*
 * Keeps values in an AVL-balanced binary search tree ordered by the subclass's compare, with one
 * node per key. put walks down through insertNode, and a shared two-slot flag array carries
 * "subtree grew" back up so each ancestor adjusts its balance or calls
 * rebalanceLeft/rebalanceRight. The rotations swap node contents, so no parent link or root
 * reference needs rewriting. Removal never unlinks: remove, removeLeft, removeRight and
 * traverseUntil null a node's value and leave it as a tombstone, which lookups, traversals and
 * later puts treat as empty until clear drops the nodes. The size counter counts live values and
 * is the only state read and written under lock.
 */
package com.java.carl.utils;

import com.android.carl.carllib.util.CLUtilLoader;

/**
 * A balanced (AVL) tree structure designed to work with unique keys only.
 * @param <Tk> key domain
 * @param <T> value domain
 */
public abstract class CLQuickKeyTree<Tk, T> {

	public CLQuickKeyTree() {
		CLUtilLoader.getInstance().asset();
	}

	// keyed put; an existing key gets its value replaced
	public  boolean put(Tk key, T data) {
		boolean ret = true;

		// The node is built before the empty check so the first key simply becomes the root;
		// compare is never called on an empty tree.
		CLNode nd = new CLNode(key, data);

		if( this.root == null) {
            this.root = nd;
            synchronized( this.lock ) {
                this.size++;
            }
            return(true);
        }

		// Slot 0 is set when the subtree below grew one level taller and its parent must update
		// its balance; slot 1 is set when a live value at an equal key was replaced, which
		// insertNode signals by returning false.
		boolean[] rebalanceFlag = new boolean[2];

		// Only a new node or a refilled tombstone returns true, so only those raise size;
		// replacing a live value leaves size unchanged. Example: put(5,a) then put(5,b) gives size
		// 1 and getValue(5) returns b.
		ret = insertNode( this.root, nd, rebalanceFlag );
        if( ret ) {
            synchronized( this.lock ) {
                this.size++;
            }
            return ret;
        }
        else if( rebalanceFlag[1]) {
            // duplicate -> value replaced
            return(true);
        }
		return(ret);
	}

    /**
     * Tree node whose balance holds leftHeavy, balanced or rightHeavy, that is right subtree
     * height minus left, kept within one by the rebalance steps. A null value marks a removed key
     * whose node stays in place.
     */
    private class CLNode {
		public Tk 		key;
		public T 		value;
        public CLNode   left;
        public CLNode   right;
        public int      balance;

		public CLNode(Tk key, T value) {
            super();
			this.key = key;
			this.value = value;
	        this.right = null;
            this.left = null;
            this.balance = balanced;
		}
	}

    /**
     * Balance factors as right height minus left height; they are final with constant
     * initialisers, which lets the switch statements use them as case labels.
     */
    final int leftHeavy = -1;
    final int balanced = 0;
    final int rightHeavy = 1;

	private CLNode root;
	public void print() {
	}

	/**
	 * Writes keys in pre-order: the node's key, then its left subtree, a comma, then its right
	 * subtree.
	 */
	private void appendKeys(CLNode nd, StringBuilder sb) {

		if(null != nd) {
			sb.append(nd.key.toString() + " \n ");
			if(nd.left != null) {
				appendKeys(nd.left, sb);
			}
			sb.append(",");
			if(nd.right != null) {
				appendKeys(nd.right, sb);
			}
		}
	}

    /**
     * Called with the old value when a put replaces a value at a key.
     */
    private void discard(T param) { }

    /**
     * Returns true when the subtree gained a node or refilled a tombstone, and false when a live
     * value was replaced; a false result is passed straight up without touching any balance.
     */
    private boolean insertNode(CLNode pos, CLNode nd, boolean[] rebalanceFlag) {

        boolean ret = true;

        int cmp = compare(nd.key, pos.key);

        // it's a match. we replace the old value with the new one.
        if(0 == cmp) {
            // An equal key never adds a node, so no ancestor's height changes.
            rebalanceFlag[0] = false;
            /*
             * a null value is a leftover of a remove and doesn't count.
			 */
            if(null == pos.value) {
                // Refilling a tombstone returns true so put counts it again, matching the
                // decrement made when it was emptied.
                pos.value = nd.value;
                return(true);
            }
            else {
                discard(pos.value);
                pos.value = nd.value;
                rebalanceFlag[1] = true;
                return(false);
            }
        }
        else if(cmp < 0) {
            // go left
            if(pos.left == null) {
                pos.left=nd;
                // A new leaf makes this subtree one level taller.
                rebalanceFlag[0] = true;
            }
            else if(!insertNode(pos.left, nd, rebalanceFlag)) {
                return(false);
            }
            // now rebalance
            if(rebalanceFlag[0]) {
                // Growth on the left: a right-heavy node becomes balanced and absorbs it, a
                // balanced node leans left and passes it up, and a left-heavy node would reach -2,
                // so it is rotated, after which its height is back to what it was before the
                // insert.
                switch(pos.balance) {

                    case(rightHeavy):
                        pos.balance = balanced;
                        rebalanceFlag[0] = false;
                        break;
                    case(balanced):
                        pos.balance = leftHeavy;
                        rebalanceFlag[0] = true;
                        break;

                    case(leftHeavy):
                        rebalanceLeft(pos);
                        rebalanceFlag[0] = false;
                        break;
                    default:
                        break;
                }
            }
        }
        else {
            // go right
            if(pos.right == null) {
                pos.right = nd;
                rebalanceFlag[0] = true;
            }
            else if(!insertNode(pos.right, nd, rebalanceFlag)) {
                return(false);
            }
            // now rebalance
            if(rebalanceFlag[0]) {
                // Mirror of the left case for growth on the right.
                switch(pos.balance) {
                    case(leftHeavy):
                        pos.balance = balanced;
                        rebalanceFlag[0] = false;
                        break;
                    case(balanced):
                        pos.balance = rightHeavy;
                        rebalanceFlag[0] = true;
                        break;
                    case(rightHeavy):
                        rebalanceRight(pos);
                        rebalanceFlag[0] = false;
                        break;
                    default:
                        break;
                }
            }
        }

        return(ret);
    }

	/**
	 * Restores a node whose left subtree is two levels taller: left-left uses one right rotation,
	 * left-right rotates the left child left and then this node right. Balances are set before
	 * rotating because the rotations swap balance along with key and value, carrying each
	 * precomputed factor to the node that ends up holding that key. Example with keys put as 3, 1,
	 * 2: root 3 is left-heavy, child 1 right-heavy and 2 balanced, so all become balanced and the
	 * root object ends holding 2 with children 1 and 3.
	 */
	private void rebalanceLeft(CLNode pos) {
        CLNode l = pos.left;


        switch(l.balance) {
            case(leftHeavy):
                l.balance = balanced;
                pos.balance = balanced;
                rotateRight(pos);
                break;
            case(rightHeavy):
                CLNode	lr = l.right;
                // The grandchild's lean decides which of the two outer nodes ends up one level
                // short on one side.
                switch(lr.balance) {
                    case(leftHeavy):
                        pos.balance = rightHeavy;
                        l.balance = balanced;
                        break;
                    case(balanced):
                        l.balance = balanced;
                        pos.balance = balanced;
                        break;
                    case(rightHeavy):
                        pos.balance = balanced;
                        l.balance = leftHeavy;
                        break;
                    default:
                        break;
                }

                lr.balance = balanced;
                rotateLeft(pos.left);
                rotateRight(pos);
                break;
            default:
                break;
        }
	}

    /**
     * Right rotation done in place: links are rearranged, then key, value and balance are swapped
     * between nd and its left child, so nd stays the subtree's top object and anything pointing at
     * it, root included, stays valid. Afterwards nd holds the old left child's entry, and the old
     * nd entry sits in its right child with the old left child's right subtree on its left.
     */
    private void rotateRight(CLNode nd) {
        CLNode	l=nd.left;
        nd.left = l.left;
        l.left = l.right;
        l.right = nd.right;
        nd.right = l;

        T	tmp_data = nd.value;
        Tk	tmp_key  = nd.key;
        int	temp  = nd.balance;

        nd.value = l.value;
        nd.key = l.key;
        nd.balance = l.balance;

        l.value = tmp_data;
        l.key = tmp_key;
        l.balance = temp;
    }

	/**
	 * Mirror of rebalanceLeft for a right subtree two levels taller; right-right rotates left
	 * once, and right-left rotates the right child right first.
	 */
	private void rebalanceRight(CLNode nd) {
        CLNode	r=nd.right;

        switch(r.balance) {
            case(rightHeavy):
                r.balance = balanced;
                nd.balance = balanced;
                rotateLeft(nd);
                break;
            case(leftHeavy):
                CLNode	rl=r.left;
                switch(rl.balance) {
                    case(rightHeavy):
                        nd.balance = leftHeavy;
                        r.balance = balanced;
                        break;
                    case(balanced):
                        r.balance = balanced;
                        nd.balance = balanced;
                        break;
                    case(leftHeavy):
                        nd.balance = balanced;
                        r.balance = rightHeavy;
                        break;
                    default:
                        break;
                }

                rl.balance = balanced;
                rotateRight(nd.right);
                rotateLeft(nd);
                break;
            default:
                break;
        }
	}

    /**
     * Mirror of rotateRight: in-place left rotation by relinking and then swapping key, value and
     * balance with the right child.
     */
    private void rotateLeft(CLNode nd) {
		CLNode	r=nd.right;
		nd.right = r.right;
		r.right = r.left;
		r.left = nd.left;
		nd.left = r;

        T		tmp_data;
        Tk	tmp_key;
		int		temp;

		tmp_data = nd.value;
		tmp_key  = nd.key;
		temp     = nd.balance;

		nd.value = r.value;
		nd.key   = r.key;
		nd.balance  = r.balance;

		r.value = tmp_data;
		r.key   = tmp_key;
		r.balance   = temp;
	}

	/*
	 * Get the data and return it.
	 */
	public T remove(Tk key) {
        // An absent key and an already removed key both yield null, so size drops once per live
        // value.
        CLNode remNode = findNode(this.root, key);
        if( null == remNode || null == remNode.value)
            return(null);

        T result = remNode.value;
        // the node stays in the tree; a null value marks it as empty
        remNode.value = null;

        synchronized( this.lock ) {
            this.size--;
        }

		return(result);
	}

	/**
	 * Removes and returns the leftmost value, or null if there is none.
	 * @return
	 */
	public T removeLeft() {
        // The size check avoids a walk when no live value exists; extractMin may still step past
        // tombstones before finding one.
        synchronized(this.lock) {
            if(size == 0) return(null);
        }

        int[] removed = new int[1];
        // removed is an out flag set by whichever recursive frame empties a node, so the count
        // drops only when a value was actually taken.
        T result = extractMin(this.root, removed);
        if(1 == removed[0]) {
            synchronized( this.lock ) {
                this.size--;
            }
        }
        return(result);
	}

	/**
	 * Removes and returns the rightmost value, or null if there is none.
	 * @return
	 */
	public T removeRight() {
		synchronized(this.lock) {
			if(this.size == 0) return(null);
		}

        int[] removed = new int[1];
		T result = extractMax(this.root, removed);
        if(1 == removed[0]) {
            synchronized( this.lock ) {
                this.size--;
            }
        }
        return(result);
	}

	/**
	 * In-order search for the first node with a live value: left subtree, then this node, then
	 * right subtree, stopping as soon as removed[0] is set. Example: with keys 1, 2, 3 where 1 is
	 * a tombstone, the walk passes 1 and empties 2.
	 */
	private T extractMin(CLNode nd, int[] removed) {
        if(null == nd)
            return(null);

        T d = null;

        if(nd.left != null)
                d = extractMin(nd.left, removed);

        if(1 == removed[0])
            return(d);

        if(null != nd.value) {
            d = nd.value;
            nd.value = null;
            removed[0] = 1;
            return(d);
        }

        if(nd.right != null)
                d = extractMin(nd.right, removed);

        if(1 == removed[0])
            return(d);
        return(null);
	}

	/**
	 * Mirror of extractMin, visiting the right subtree first to take the greatest live key.
	 */
	private T extractMax(CLNode nd, int[] removed) {
        if(null == nd)
            return(null);

        T d = null;

        if(nd.right != null)
                d = extractMax(nd.right, removed);

        if(1 == removed[0])
            return(d);

        if(null != nd.value) {
            d = nd.value;
            nd.value = null;
            removed[0] = 1;
            return(d);
        }

        if(nd.left != null)
                d = extractMax(nd.left, removed);

        if(1 == removed[0])
            return(d);
        return(null);
	}

	/**
	 * Returns the node even when its value is null; remove checks for that itself.
	 */
	private CLNode findNode(CLNode nd, Tk key) {
        if(null == nd) return(null);
        int cmp =compare(key, nd.key);

        if(0 == cmp) {
            return(nd);
        }
        else if( cmp < 0) {
            return(findNode(nd.left, key));
        }
        else {
            return(findNode(nd.right, key));
        }
	}

	public T getValue(Tk key) {
        return(findValue(this.root, key));
	}

	/**
	 * A tombstoned key returns null just like a missing one.
	 */
	private T findValue(CLNode nd, Tk key) {
        if(null == nd) return(null);

        int cmp = compare(key, nd.key);

        if(0 == cmp)
            return(nd.value);
        else if(cmp < 0)
            return(findValue(nd.left, key));
        else
            return(findValue(nd.right, key));
	}

	/**
	 * size is zeroed under the lock before the nodes are torn down; when size is already zero the
	 * call returns at once and tombstoned nodes stay in place.
	 */
	public void clear() {
		synchronized(this.lock) {
			if(this.size == 0) return;
			this.size = 0;
		}

		destroyNodes(this.root);
		this.root = null;
	}

	/**
	 * Post-order teardown that clears each node's links, key and value.
	 */
	private void destroyNodes(CLNode nd) {
        if(null == nd) return;
        if(nd.left != null)    destroyNodes(nd.left);
        nd.left = null;

        if(nd.right != null) destroyNodes(nd.right);
        nd.right = null;

        nd.key = null;

        nd.value = null;
	}

	/**
	 * Guards only the size counter; tree links and node values are changed without holding it.
	 */
	Object lock = new Object();
	public int getSize() {
		synchronized( this.lock ) {
			return(this.size);
		}
	}
	int size;

	/**
	 * Visits live entries in ascending key order and ignores the rule's return value.
	 */
	public void iterator(Rule<T> rule) {
		traverse(this.root, rule);
	}

	/*
	 * Return negative, 0, or positive if a is to the left of, equal to or to the right of b.
	 */
	public abstract int compare(Tk a, Tk b);

	private void traverse(CLNode nd, Rule<T> rule) {
        if(null == nd) return;
        if(nd.left != null)
                traverse(nd.left, rule);

        if(nd.value != null) {
                rule.rule(nd.key, nd.value);
        }

        if(nd.right != null)
                traverse(nd.right, rule);
	}

	/**
	 * Like iterator, but the rule's answer can empty the visited entry and stop the walk, as
	 * traverseUntil describes.
	 */
	public void stateIterate(Rule<T> rule) {
		traverseUntil(this.root, rule);
	}

	/*
	 * Return values of the rule:
	 * CMP_EQUALE or CMP_STP: remove the value and stop.
	 * CMP_EQUAL_ADD: remove the value and go on.
	 * anything else: leave the value and go on.
	 */
	private boolean traverseUntil(CLNode nd, Rule<T> rule) {
        // A false result from any frame means stop, and each caller returns at once without
        // visiting its own node or right subtree.
        if(null == nd) return(true);
        boolean go = true;
        if(nd.left != null)
        {
			go = traverseUntil(nd.left, rule);
			if(!go) return false;
        }

        if(nd.value != null) {
                int rs = rule.rule(nd.key, nd.value);

                // Emptying only nulls the value, so the tree's shape does not change while the
                // walk is under way.
                switch(rs) {
                        case(Rule.CMP_EQUALE):
                        case(Rule.CMP_STP):
            				nd.value = null;
            				synchronized( this.lock ) {
                    				this.size--;
            				}
                        return(false);

                        case(Rule.CMP_EQUAL_ADD):
            				nd.value = null;
            				synchronized( this.lock ) {
                				this.size--;
            				}
                        break;
                }
        }

        if(nd.right != null)
            return(traverseUntil(nd.right, rule));

        return(true);
	}


	/**
	 * Copies live values into kids in ascending key order and returns how many were written; kids
	 * needs room for getSize() entries, or the write throws ArrayIndexOutOfBoundsException.
	 */
	public int toArray(final T[] kids) {
		// A one-element array lets the anonymous rule bump a counter, since a captured local must
		// be effectively final.
		final int[] n = new int[1];// custom entry rule
		iterator(new Rule<T>() {

			public int rule(Object r, T h) {
                kids[n[0]++] = h;
                return(0);
			}
		});

		return n[0];// we are traversing in order
	}
}
