/*
 * Keeps values in a doubly linked list ordered by a Rule that compares a key with a stored value,
 * answering 0 for a match, negative when the key belongs further left, positive when it belongs
 * further right, or Integer.MAX_VALUE, which find treats as a match and removeMatching as a run of
 * matches to delete. Besides the ends first and last, a movable head node is where inserts,
 * removals and searches start stepping left or right; advanceTo and advanceWith move it. Link
 * changes go through linkBetween and unlink, which keep first, last, head and size in step.
 * modLock is held by insert, removeMatching, the walks, copyTo and the poll methods, while
 * accessLock guards size and reads of the ends.
 */
package com.java.carl.utils;

import android.util.Log;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import java.util.Iterator;

/**
 * Doubly linked list with feel of array list. Sortible.
 * @param <T>
 */
class CLSortedBiLinedList<T> implements Iterable<T> {

	/**
	 * Walks forward along next links from a given node; cursor starts on a fresh sentinel whose
	 * next is the start node, so the first next needs no special case.
	 */
	public class Iter implements Iterator<T> {

		Node cursor, sentinel;

		public Iter(Node start) {
			sentinel = new Node();
			cursor = sentinel;
			cursor.next = start;
		}

		public boolean hasNext() {
            if( null != cursor.next)
                return true;
            return false;
		}

		/**
		 * Callers must check hasNext first: past the end cursor becomes null and reading its value
		 * throws NullPointerException.
		 */
		public T next() {
			cursor = cursor.next;
			return cursor.value;
		}

		/**
		 * Unlinks the node last returned by next, points the sentinel at its successor and parks
		 * cursor back on the sentinel, so the following next returns the node after the removed
		 * one. No lock is taken.
		 */
		public void remove() {
			sentinel.next = cursor.next;
			unlink(cursor);
			cursor = sentinel;
			if (null == cursor)
				LL.e(this, "null after remove");
		}
	}

	/**
	 * Empties the list one node at a time through the iterator, so each unlink updates head,
	 * first, last and size; the size is logged before and after.
	 */
	public void drainAll() {
		Iterator<T> itr = iterator();

        LL.e(this, "size before rm " + size());

		while (itr.hasNext()) {
			itr.next();
			itr.remove();
		}

		LL.e(this, "size after rm " + size());
	}

	/**
	 * List cell; the no-argument form serves as the iterator's sentinel and has a null value.
	 */
	protected class Node {
		public Node(T value) {
			super();
			this.value = value;
			this.prev = null;
			this.next = null;
		}

		public Node() {
			super();
			this.prev = null;
			this.next = null;
		}

		public Node prev;
		public Node next;
		public T value;
	}

	/**
	 * Comparison used by add, remove, find, findNode, findFrom and advanceTo; insert overwrites it
	 * with the rule it is given.
	 */
	Rule<T> rule;

	public void setRule(Rule<T> p) {
		this.rule = p;
	}

	public CLSortedBiLinedList(Rule<T> rule) {
		CLUtilLoader.getInstance().asset();

		this.rule = rule;
	}

	/**
	 * Node that searches start from; it need not be the first or last node.
	 */
	Node head;
	protected Node first, last;
	int size;

	/**
	 * With this constructor rule stays null until setRule or insert supplies one; it is first used
	 * once the list holds a node.
	 */
	public CLSortedBiLinedList() {
		CLUtilLoader.getInstance().asset();

		this.size = 0;
	}


    /**
     * Uses the value as its own key.
     */
    public boolean add(T k) {
        return addKeyed(k, k);
    }


	/**
	 *  Adds the value at the place the rule gives for the key,
	 *  unless a matching entry is already present.
	 *
	 * @param key key
	 * @param k value
	 * @return true if the value was added.
	 */
	public boolean addKeyed(Object key, T k) {
        return insert(key, k, rule);
	}

	public boolean insert(Object key, T k, Rule<T> rule) {

		// The given rule becomes the list's stored rule for later calls.
		this.rule = rule;
		Node n = new Node(k);

		synchronized(this.modLock ) {

			// The first node becomes head, first and last at once, with no comparison made.
			if(this.size == 0) {
                    this.head = n;
				linkBetween(null, null, n);
                return (true);
			}

			Node prev, pos = this.head;
			int cmp = 0;

			pos = head;
			prev = head.next;

			cmp = this.rule.rule(key, head.value);

			if(cmp == 0) {// already exists
				return(false);
			}		
			else {
			    // MAX_VALUE against the head links the node between head and its successor without
			    // looking further.
			    if(cmp == Integer.MAX_VALUE) {
			        // no ordering against the head: link right after it
                    linkBetween(pos, prev, n);
                    return(true);
			    }

				// Walk left from head while the key sorts before each node; the new node goes
				// right after the first node the key sorts after. Example with 10, 20, 30, head on
				// 20 and a numeric rule: 15 compares negative with 20 and positive with 10, so it
				// is linked between 10 and 20.
				if(cmp < 0) {// compare left
					
					pos = this.head;
					prev = this.head.prev;
					
					while(prev != null) {
						cmp = this.rule.rule(key, prev.value);

						if(cmp < 0) {
							pos = prev;
							prev = pos.prev;
                            continue;
						}
						else if(cmp > 0) {
							// insert at pos. after prev
							linkBetween(prev, pos, n);
                            return (true);
						}
						else if(cmp == 0) {
							// duplicate!
                            return (false);
						}
                        else if(cmp == Integer.MAX_VALUE) {
                            linkBetween(prev, pos, n);
                            return(true);
                        }
                        pos = prev;
                        prev = pos.prev;
					}

					// Running off the left end makes the node the new first.
					if(null == prev) {
                        linkBetween(prev, pos, n);
                        return(true);
					}
				}
				else { // go right
					// Mirror of the left walk: inserting 25 passes 20 and is linked before 30, and
					// a key past every node is linked last.
					pos = this.head;
					prev = this.head.next;
					
					while(prev != null) {
						cmp = this.rule.rule(key, prev.value);

						if(cmp > 0) {
							pos = prev;
							prev = pos.next;
                            continue;
						}
						else if(cmp < 0) {
							// insert at pos. before prev
							linkBetween(pos, prev, n);
                            return (true);
						}
						else if(cmp == 0) {
							// duplicate
                            return (false);
						}
                        else if(cmp == Integer.MAX_VALUE) {
                            // no match
                            linkBetween(pos, prev, n);
                            return(true);
                        }

                        pos = prev;
                        prev = pos.next;
					}

					if(null == prev) {
                        linkBetween(pos, prev, n);
                        return(true);
					}
				}
			}
		}

		return(false);
	}

	public boolean remove(Object key) {
		return(removeMatching(key, rule));
	}

    /**
     * Removes the entry matching the key; when the rule answers Integer.MAX_VALUE,
     * removes the whole run of entries answering so.
     * @param key
     * @param rule
     * @return
     */
	public boolean removeMatching(Object key, Rule<T> rule) {	
        int cmp = 0;
        Node n, p;

        synchronized(this.modLock ) {

            if(this.size == 0) {
                return(false);
            }

            if(null == head) {
                return false;
            }

            int savCmp=0;
            n = head;
            p = null;
            cmp = rule.rule(key, head.value);

            // A match at head unlinks it; unlink then moves head to a neighbour.
            if(cmp == 0) {
                n = head;
                unlink(n);
                return(true);
            }
            else if(cmp == Integer.MAX_VALUE) {
                // remove all matching: from the head leftwards, then rightwards from its old successor
                Node q = n.next;
                // q is read before any unlink because unlink clears the removed node's links and
                // moves head.
                savCmp = cmp;

                while(savCmp == cmp && null != n) {
                    p = n;
                    n = p.prev;
                    unlink(p);
                    if(n == null) break;
                    cmp = rule.rule(key, n.value);// check next in list until no match
                }

                n = q;
                if(null != n) cmp = rule.rule(key, n.value);

                while(savCmp == cmp && null != n) {
                    p = n;
                    n = p.next;
                    unlink(p);
                    if(n == null) break;
                    cmp = rule.rule(key, n.value);// check next in list until no match
                }

                return true;
            }

			else if(cmp < 0) {				
				// go left from the head
                while(cmp < 0 && null != n) {
					// Step left while the key still sorts before the node; stopping on a plain
					// positive answer means the key lies between two nodes and nothing is removed.
					n = n.prev;
                    if(n == null) break;
					cmp = rule.rule(key, n.value);
				}

                if (null == n) {
                    // not here
                    return(false);
                }
                else if(cmp == 0) {
					p = n;
					unlink(p);
                    return(true);
				}
				else if(cmp == Integer.MAX_VALUE) {
					// remove all matching
					savCmp = cmp;
					
					// Deletes the run of MAX_VALUE answers going left from the first one found;
					// nodes right of it are not rechecked.
					while(savCmp == cmp) {
						p = n;
						n = p.prev;
						unlink(p);
						if(null == n) break;
						cmp = rule.rule(key, n.value);
					}
                    return(true);
				}

                return(false);


			}
			else {
				// go right from the head
                while(cmp > 0 && cmp != Integer.MAX_VALUE && null != n) {
					// MAX_VALUE is positive, so it is tested explicitly to stop at the start of a
					// run.
					n = n.next;
                    if(n == null) break;
					cmp = rule.rule(key, n.value);

				}

                // An overshoot to a negative answer means the key falls between two nodes.
                if (null == n || cmp < 0) {
                    // not here!
                    return(false);
                }

				if(cmp == 0) {
                    // found single
					unlink(n);
					return(true);
				}
				else if(cmp == Integer.MAX_VALUE) {
					// remove all matching to the right
					savCmp = cmp;

					// Deletes the run of MAX_VALUE answers going right from the first one found.
					while(savCmp == cmp) {
						p = n;
						n = p.next;
						unlink(p);
						if(null == n) break;
						cmp = rule.rule(key, n.value);
					}
                    return(true);
				}
                return(false);
            }

        }
	}


	public T find(Object key) {
		return(findWith(key, rule));
	}
	
	/**
	 * Returns the value of the first node, stepping outward from head, that the rule answers 0 or
	 * MAX_VALUE for, or null once the walk passes the key's place or runs off an end. Example with
	 * 10, 20, 30 and head on 20: finding 30 steps right once and returns 30; finding 25 stops at
	 * 30 with a negative answer and returns null.
	 */
	public T findWith(Object key, Rule<T> rule) {	
		int cmp = 0;
		Node n = head;
		
		// Only the emptiness check takes accessLock; the walks below take modLock.
		synchronized(this.accessLock ) {
            if(this.size == 0 || null == head) {
                return(null);
            }			
		}	

        cmp = rule.rule(key, head.value);

        if(cmp == 0 || cmp == Integer.MAX_VALUE) {
            return head.value;
        }
		else if(cmp < 0) {
            synchronized(this.modLock ) {
			
                while(true) {
                    n = n.prev;

                    if(null == n) {
                        return(null);
                    }					

                    cmp = rule.rule(key, n.value);

                    if(cmp < 0) {
                        continue;
                    }
					else break;
					
				}
			}
			
            if(cmp == 0 || cmp == Integer.MAX_VALUE) {
                return n.value;
            }
            else return(null);
        }
		else if(cmp > 0) {
            synchronized(this.modLock ) {
				
				while(true) {
					n = n.next;

					if(null == n) {
						return(null);
					}					
	
					cmp = rule.rule(key, n.value);
	
					// MAX_VALUE is positive too, so it is excluded here to stop on it.
					if((cmp > 0 &&cmp != Integer.MAX_VALUE )){
						continue;
					}
					else break;
					
				}
			}
			
            if(cmp >= 0 ) {
				return n.value;
            }
            else return(null);

		}

        else Log.e("CLSortedBiLinedList", "bad  cmp rule result");
		
		
		return(null);
	}
	
	/**
	 * Splices n between prev and next, either of which may be null to mean an end, and counts it;
	 * head is left unchanged.
	 */
	protected void linkBetween(Node prev, Node next, Node n) {
		
		if(null != prev) {
			prev.next = n;
		}	
		else {
			this.first = n;
		}
		
		if(null != next) {
			next.prev = n;
		}
		else {
			this.last = n;
		}
		
		n.next = next;
		n.prev = prev;
		synchronized (this.accessLock) {
		    ++size;
		}
	}	
	
	/**
	 * When n is head, head moves to its left neighbour, or else its right one; a lone head keeps
	 * pointing at the removed node, which insert handles by checking size first. first and last
	 * move inward past n before n's links are cleared. n.value is kept, which lets pollFirst and
	 * pollLast return it after unlinking.
	 */
	protected void unlink(Node n) {

		
		if(n == this.head) {
			if(head.prev != null)
				head = head.prev;
			else if(head.next != null)
				head = head.next;
		}			
		
		if(n == this.first) {
			this.first = n.next;
		}
		
		if(n == this.last) {
			this.last = n.prev;
		}			
								
		Node prev = n.prev;
		Node next = n.next;
		
		n.next = n.prev = null;
		
		if(null != prev)
			prev.next = next;
		
		if(null != next)
			next.prev = prev;

        synchronized (this.accessLock) {
            --size;
        }

	}
	
	/**
	 * Returns the node seekFrom settles on, which is a neighbour or end node rather than null when
	 * no match exists.
	 */
	public Node findNode(Object key) {
		synchronized(this.accessLock ) {
            if(this.size == 0 || null == head) {
                return(null);
            }			
		}

		return(findFromWith( this.head, key, rule));
	}

	public Node findFrom(Node nd, Object key) {
		return(findFromWith( nd, key, rule));
	}
	
	public Node findFromWith(Node from, Object key, Rule<T> rule) {		
		return(seekFrom( from, key, rule));
	}
	
	/**
	 * Moves head to where seekFrom settles, so later searches start near the last key sought; on
	 * an empty list head becomes null.
	 */
	public void advanceTo( Object key ) {
	    this.head = seekFrom(this.head, key, this.rule);
	}
	
	public void advanceWith( Object key, Rule<T> rule ) {
		this.head = seekFrom(this.head, key, rule);
	}

	
	/**
	 * Starting at from, or at head when from is null, returns the node the rule answers 0 or
	 * MAX_VALUE for; otherwise it returns the neighbour on the starting side of the key's place,
	 * or the end node if the walk runs off the list. Example with 10, 20, 30 from 20: seeking 15
	 * stops at 10 and returns 20, seeking 25 stops at 30 and returns 20, and seeking 5 runs off
	 * the left end and returns 10.
	 */
	private Node seekFrom(Node from, Object key, Rule<T> rule) {
		
		int cmp = 0;
		Node n = null;
		
		if(null == from) { from = this.head; }
		n = from;
		
		synchronized(this.accessLock ) {
			if(this.size == 0 || from == null) {
				return(null);
			}	
		}	
		
        cmp = rule.rule(key, from.value);
		
        if(cmp == 0 || cmp == Integer.MAX_VALUE) {
            n = from;
        }
		else if(cmp < 0) {
            // went too far right. step left until a lower bound is found
            Node p;
        synchronized(this.modLock ) {
		
            while(true) {
				p = n;
				n = n.prev;
				if(null == n) return(p);// ran off the left end: the leftmost node
		
				cmp = rule.rule(key, n.value);
		
			if(cmp >= 0 ) break;// got lower bound.
		}			
	}			
		
        // Stopped on a node below the key, so p, the node just right of it, is the result.
        if(cmp != 0 && cmp != Integer.MAX_VALUE) {
            n = p;
		}

        }
        else if(cmp > 0) {
		// go right. advance to the head of the range.
		Node p;
    synchronized(this.modLock ) {
		while(true) {
			p = n;
			n = n.next;
			if(null == n) return(p);// ran off the right end: the rightmost node
		
			cmp = rule.rule(key, n.value);
		
				if(cmp <= 0 || cmp == Integer.MAX_VALUE) break;// got upper bound.
		}			
	}			

			if(cmp < 0) n = p;// too far right after failed find: the node before
		}
        else Log.e("CLSortedBiLinedList", "bad  cmp rule result");
		
		return(n);
	}

	/**
	 * Writes values from first to last into type, which must hold at least size elements; if the
	 * links reach fewer nodes than size says, the partial copy is followed by
	 * IndexOutOfBoundsException.
	 */
	public void copyTo(T[] type) {
		
		synchronized(this.modLock ) {
			
			int n = this.size;	
			int i = 0;
			Node nd = this.first;
			
			synchronized(this.modLock ) {
			
				while(i < n && nd != null) {
					type[i] = nd.value;
					nd = nd.next;
					i++;
				}	
			}
			
			if(i != n) {
				throw new IndexOutOfBoundsException( "to array out of bounds, " + i + "  " + n );
			}
		}
	}

	/**
	 * Guards size and reads of first and last; linkBetween and unlink take it only around the size
	 * update.
	 */
	Object accessLock = new Object();
	
	public T first() {
		synchronized(this.accessLock ) {
			if(null == this.first) return(null);
			return(this.first.value);
		}
	}

	public T last() {
		synchronized(this.accessLock ) {
			if(null == this.last) return(null);
			return(this.last.value);
			
		}
	}
	
	
	public int size() {
		synchronized(this.accessLock ) {
			return(this.size);
		}
	}


	/**
	 * Unlinks the given node directly, with no rule comparison and without modLock.
	 */
	public void removeNode(Node nd) {
		unlink(nd);
	}


	private Object modLock = new Object();// guards matching and removals


	/**
	 * Removes the leftmost node under modLock and returns its value, which unlink leaves on the
	 * node; head moves off it if it was head.
	 */
	public T pollFirst() {
		synchronized(this.modLock ) {
			if(null == this.first) return(null);
		
			Node n = first;
			unlink(n);
			return(n.value);
		}
	}


	public T pollLast() {
		synchronized(this.modLock ) {
			if(null == this.last) return(null);
			Node n = this.last;		
			unlink(n);
			return(n.value);
		}
	}
	

    /**
     * Starts at first, so iteration runs in list order whatever node head is on.
     */
    @Override
    public Iterator<T> iterator() {
        return new Iter(first);
    }


}
