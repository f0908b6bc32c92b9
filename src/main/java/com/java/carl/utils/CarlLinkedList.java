/*
 * A singly linked list whose head node holds no element. Every element sits in a node reached
 * through next, and sz on the head counts them. add pushes right after the head, so iteration runs
 * in reverse of add order, while addTail appends at the end. The Rule-driven methods act on the
 * int a Rule returns for each element. The no-argument constructor, used for heads, throws unless
 * the CLUtilLoader instance reports valid; element nodes use the value constructor, which skips
 * that check.
 */
package com.java.carl.utils;

import android.util.Log;

import com.android.carl.carllib.util.CLUtilLoader;

import java.util.Iterator;
import java.util.List;

public class CarlLinkedList<T> {
    public CarlLinkedList<T> next;
    public T value;
    /**
     * Element count, meaningful on the head. add copies the head's current count into each new
     * node, so an element node's sz holds the count at the moment it was pushed.
     */
    public int sz;
    public CarlLinkedList(){
        CLUtilLoader instance = CLUtilLoader.getInstance();
        if(!instance.isValid()){
            throw new NullPointerException("Un Athorized usage Exception");
        }
    }
    public CarlLinkedList(T value) {
        this.value = value;
        sz=0;
        next=null;
    }
    public int  getSize(){return sz;}
    public final void add (T value){
        CarlLinkedList<T> p=new CarlLinkedList<T>(value);
        add(p);
    }
    /**
     * Links p directly after the head, so the newest element is at index 0. p's own next is
     * overwritten, so a node taken from another chain loses its tail there.
     */
    public void add( CarlLinkedList<T> p){
        p.next=next;
        p.sz=sz;
        next=p;
        sz++;
    }
    /**
     * Unlinks the first node whose value equals the argument, with q trailing one node behind p so
     * the predecessor's next can skip it. equals is called on each stored value, so a null element
     * met before the match throws NullPointerException.
     */
    public final boolean remove(T value){
        CarlLinkedList<T> p=next,q=this;
        while(p!=null){
            if(p.value.equals(value)){
                sz--;
                q.next=p.next;
                p.next=null;
                p=null;
                return true;
            }
            q=p;
            p=p.next;
        }
        return false;
    }
    /**
     * Same as remove(T), but matches by reference identity (==) instead of equals.
     */
    public boolean removeIn(T value){
        CarlLinkedList<T> p=next,q=this;
        while(p!=null){
            if(p.value==value){
                sz--;
                q.next=p.next;
                p.next=null;
                p=null;
                return true;
            }
            q=p;
            p=p.next;
        }
        return false;
    }
    private CarlLinkedList<T> findTail(){
        CarlLinkedList<T> p=this;
        while(p.next!=null){
            p=p.next;
        }
        return p;
    }
    public boolean contains(T ob){
        CarlLinkedList<T> p=next;
        while(p!=null){
            if(p.value.equals(ob)) return true;
            p=p.next;
        }
        return false;
    }
    /**
     * q trails p, so p.next is read before the next pass cuts q's link. The head's value is
     * cleared too, and sz drops to 0.
     */
    public void clear(){
        CarlLinkedList<T> p=next;
        CarlLinkedList<T> q=this;
        q.value=null;
        while (p!=null){
            p.value=null;
            q.next=null;
            q=p;
            p=p.next;
        }
        sz=0;
    }
    /**
     * Returns null for an index outside 0..sz-1, otherwise counts nodes from the first element.
     * For example, after add(a) and add(b), get(0) is b. The do-while(false) body runs once.
     */
    public  T get(int i){
        if(i<0||i>=sz) return null;
        do{
            CarlLinkedList<T> p=next;
            int cc=0;
            while(p!=null)
            {
                if(cc==i) return p.value;
                p=p.next;
                cc++;
            }
        }while(false);
        return null;
    }
    public void print(){
            CarlLinkedList<T> p=next;
            while(p!=null)
            {
                Log.d("CARL LIST", p + " ");
                p=p.next;
            }
    }
    /**
     * Removes and returns the first element, which is the most recent add, or returns null when
     * the list is empty.
     */
    public T pop(){
        CarlLinkedList<T> p;
        if (next!=null){
            p=next;
            next=p.next;
            sz--;
            return p.value;
        }else return null;
    }
    public T remove(Rule<T> cmp){
        CarlLinkedList<T> p=removeNode(cmp);
        if(p!=null){
            return p.value;
        }else return null;

    }
    /**
     * Returns the first value for which the rule gives CMP_EQUALE; the rule always receives null
     * as its key.
     */
    public T get(Rule<T> cmp){
        CarlLinkedList<T> p=next;
        while(p!=null){
            int rs=cmp.rule(null, p.value);
            if(rs== Rule.CMP_EQUALE) return  p.value;
            p=p.next;
        }
        return null;
    }
    /**
     * Copies values in list order into ts from index 0. ts needs at least one slot per node, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void toArray(T[] ts){
        CarlLinkedList<T> p=null;
        p=next;
        int cc=0;
         while(p!=null) {
            ts[cc]=p.value;
             p=p.next;
             cc++;
         }
    }
    /**
     * Pushes each array element with add, so the list holds them in reverse array order. A null or
     * empty array leaves the list untouched.
     */
    public void putArray(T[] ar){
        if(ar==null||ar.length==0 ) return;
        for(T a:ar)
            this.add(a);
    }
    /**
     * A CMP_STP result aborts and returns false, and CMP_STP_CHANGED returns true without adding;
     * any other result keeps scanning. If the scan completes, value is appended after the last
     * node q and true is returned.
     */
    public boolean add(T value,Rule<T> cmp){
        CarlLinkedList<T> p=next,q=this;
        while(p!=null){
            Log.e("add rule","--");
            int rs=cmp.rule(null, p.value);
            if(rs== Rule.CMP_STP) return  false;
            if(rs== Rule.CMP_STP_CHANGED) return  true;
            q=p;
            p=p.next;
        }
        p=new CarlLinkedList<T>(value);
        q.next=p;
        sz++;
        Log.e("add rule","++");
        return true;
    }

    public CarlLinkedList<T> moveToFirst(){
        return next;
    }

    /**
     * Feeds every value to the rule in list order until it returns CMP_STP.
     */
    public void iterator(Rule<T> r){
        CarlLinkedList<T> p=next;
        while(p!=null){
            int rs=r.rule(null, p.value);
            if(rs== Rule.CMP_STP) return;
            p=p.next;
        }
    }
    // CMP_EQUAL_ADD drops the node and goes on, CMP_EQUALE unlinks and returns it, CMP_STP stops
    public CarlLinkedList<T> removeNode(Rule<T> cmp){
        CarlLinkedList<T> p=next,q=this;
        CarlLinkedList<T> r=null;
        // After a dropped node, p moves to the saved successor r while q stays put, so consecutive
        // matches are all unlinked.
        while(p!=null){
            int rs=cmp.rule(null, p.value);
            if(rs==Rule.CMP_EQUAL_ADD){
                sz--;
                q.next=p.next;
                r=p.next;
                p.next=null;
                p=r;
            }else if(rs==Rule.CMP_EQUALE){
                sz--;
                q.next=p.next;
                p.next=null;
                return p;
            }else if(rs==Rule.CMP_STP) return null;
            else {
                q=p;
                p=p.next;
            }
        }
        return null;
    }
    /**
     * Walks from the head to the last node on each call, so appending costs time proportional to
     * the length.
     */
    public void addTail(T value){
        CarlLinkedList<T> p=new CarlLinkedList<T>(value);
        CarlLinkedList<T> tl=findTail();
        tl.next=p;
        sz++;
    }
    /**
     * ls is walked front to back and each add goes to the front, so the copied elements end up
     * reversed and ahead of any existing ones.
     */
    public void copy(final CarlLinkedList<T> ls){
        if(ls.sz>0){
            ls.iterator(new Rule<T>() {
                @Override
                public int rule(Object key, T value) {
                    add(value);
                    return Rule.PASS;
                }
            });
        }
    }
    public void copy_ref(final CarlLinkedList<T> hd){
        // Shares the nodes of hd instead of copying them, so changes through either list show in
        // both. next and sz are replaced by hd's.
        next=hd.next;
        sz=hd.sz;
    }
    /**
     * Detaches the chain without clearing node values, so a list sharing these nodes through
     * copy_ref keeps them.
     */
    public void deRef(){
        next=null;
        sz=0;
    }
    /**
     * Skips null entries and pushes the rest to the front, so they end up in reverse of the List's
     * order.
     */
    public void addAll(List<T> ls)
    {
        if(ls==null||ls.size()==0) return;
        T va;
        for(Iterator<T>itr=ls.iterator();itr.hasNext();){
            va=itr.next();
            if(va==null) continue;
            add(va);
        }

    }
}
