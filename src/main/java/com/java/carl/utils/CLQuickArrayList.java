package com.java.carl.utils;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import java.util.Iterator;

/*
 *
 *  Array backed list that defers work: removals leave empty slots recorded in
 *  the removals queue, inserts are queued in pendingInserts.
 *
 *  positions are adjusted from these queues on access,
 *  and a queue is merged into the array once it exceeds gapLimit (between 6 and 50).
 *  The array grows automatically.
 *
 * */
class CLQuickArrayList<T> implements Iterable<T>
{

    private static final int minGrow = 12;
    private int gapLimit = 6;
    /**
     * Raw storage. A removed value leaves null at an index listed in removals; slotCount counts
     * used slots, holes included.
     */
    Object[] slots;
    int slotCount;
    /**
     * Raw slot indices of holes, ascending.
     */
    CLSortedBiLinedList<Integer> removals;
    /**
     * Queued inserts ordered by logical position, not yet written into slots. Each position is the
     * index the value has in the list, so a later insert at or below it moves it up one.
     */
    CLSortedBiLinedList<Node> pendingInserts;
    Object[] scratch;
    int reserved;
    //--------------------------------------------------------------------------------
    class Node
    {
        /**
         * Logical position the value takes once the queue is merged.
         */
        int position;
        T value;
        int reserved;

        public Node(int position, T value)
        {
            this.position = position;
            this.value = value;
        }
    }
    //--------------------------------------------------------------------------------
    public CLQuickArrayList()
    {
        CLUtilLoader.getInstance().asset();

        slots = new Object[8];
        removals = new CLSortedBiLinedList<Integer>();
        pendingInserts = new CLSortedBiLinedList<Node>();
        removals.setRule(new Rule()
        {
            public int compareValues(Object key, Integer value)
            {
                Integer in = (Integer) key;
                // Slot indices are never negative, so this difference cannot overflow.
                int rs = in - value;
                return rs;
            }

            @Override
            public int rule(Object o, Object o1)
            {
                return compareValues(o, (Integer)o1);
            }
        });

        pendingInserts.setRule(new Rule()
        {
            public int compareNodes(Object key, Node value)
            {
                Node insert = (Node) key;
                int delta = insert.position - value.position;
                // Never returns 0, so equal positions are not treated as duplicates; a node at or
                // below another's position compares as smaller.
                if (delta <= 0)return -1;
                return 1;
            }

            @Override
            public int rule(Object o, Object o1)
            {
                return compareNodes(o, (Node)o1);
            }
        });
    }

    //--------------------------------------------------------------------------------
    //called for each value dropped by clear(); override to release it
    public void release(T v)
    {
    }
    //--------------------------------------------------------------------------------
    private void setSlotCount(int sz)
    {
        slotCount = sz;
        // A quarter of slotCount, clamped to 6..50. For example, 12 gives 6, 100 gives 25 and 400
        // gives 50.
        this.gapLimit = this.slotCount>>2;
        if(this.gapLimit<6)this.gapLimit=6;
        else if(this.gapLimit>50)this.gapLimit=50;
    }
    //--------------------------------------------------------------------------------
    //moves the remaining values down over the empty slots and clears the removals queue
    private void compact()
    {

        // The first hole becomes the write cursor. Each later non-null value slides down to it.
        // For example, [a,_,b,_,c] with holes {1,3} becomes [a,b,c] and slotCount 3.
        int stt = removals.pollFirst();
        int edd = stt+1;

        LL.e(this,"asz & len"+slotCount + "  "+slots.length);
        while(edd<slotCount)
        {
            if(slots[edd]==null)
            {
                edd++;
                continue;
            }
            slots[stt++]=slots[edd];
            slots[edd++]=null;
        }

        removals.drainAll();
        // Also recomputes gapLimit for the shrunken array.
        this.setSlotCount(stt);

    }

    //--------------------------------------------------------------------------------
    //writes the queued inserts into the array, growing it if needed
    private void mergeInserts()
    {
        //result array's size
        int sz = slotCount + pendingInserts.size();

        //does not fit: copy into a grown array
        if(sz>= slots.length)
        {
            // Growing when sz equals slots.length keeps at least one spare slot. For example, sz 4
            // gives length 16 and sz 20 gives 30.
            int gap= sz<6?12:(sz>>1);//grow by half, at least 12
            Object[] newArray = new Object[sz + gap];

            int stt = slotCount -1;//last original index
            setSlotCount(sz);
            sz--; //result array max index
            int end = sz;//result array index pointer
            // Filling from the top, the highest queued position first, places every original value
            // exactly once. For example, [a,b,c] with x queued at 1 gives [a,x,b,c].
            while(pendingInserts.size()>0)
            {
                Node n = pendingInserts.pollLast();
                if(n==null)
                {
                    LL.e(this,"bug");
                }
                //copy original values down to n.position
                while(end>n.position)
                {
                    newArray[end--] = slots[stt--];
                }
                //append node value
                newArray[end--] = n.value;
            }

            pendingInserts.drainAll();

            //copy the values below the first insert
            while(end>-1)
            {
                // Below the lowest queued position, old and new indices are the same.
                newArray[end] = slots[end];
                end--;
            }

            slots = newArray;

        }

        //fits: shift in place
        else
        {
            // This runs only when the array has room for every queued value, so no bounds check is
            // needed.
            pushInserts(sz);
            this.setSlotCount(sz);
        }
    }

    private void pushInserts(int end) //is the length of after add values
    {
        int stt = slotCount -1;//last original index
        end--;
        while(pendingInserts.size()>0)
        {
            Node n = pendingInserts.pollLast();
            //move original values up down to n.position
            while(end>n.position)
            {
                // Copying from the top down moves each value before its old slot is overwritten.
                slots[end--]=slots[stt--];
            }
            //append node value
            slots[end--] = n.value;
        }
        pendingInserts.drainAll();

    }

    private void appendAtEnd(T object)
    {
        //result array's size
        int sz = this.slotCount+pendingInserts.size()+1;

        //does not fit: copy into a grown array
        if(sz>= slots.length)
        {
            int gap= sz<6?12:(sz>>1);//grow by half, at least 12
            Object[] newArray = new Object[sz+gap];

            int stt = slotCount -1;//last original index
            slotCount = sz;
            sz--; //result array max index
            newArray[sz--] = object;
            int end = sz;//result array index pointer
            while(pendingInserts.size()>0)
            {
                Node n = pendingInserts.pollLast();
                //copy original values down to n.position
                while(end>n.position)
                {
                    newArray[end--] = slots[stt--];
                }
                //append node value
                newArray[end--] = n.value;

            }
            slots = newArray;

        }

        //fits: shift in place
        else
        {
            sz--;
            pushInserts(sz);//sz-1 is the last position being inserted
            slots[sz++] = object;
            slotCount = sz;
        }

    }

    //--------------------------------------------------------------------------------
    public int add(T object)
    {
        // The fast path writes straight past the last used slot. The return value is the logical
        // index of the new value, read before slotCount grows.
        int s = slotCount;
        if(s<slots.length)//room left at the end
        {
            slots[s] = object;
            int sz = this.size();
            this.setSlotCount(s+1);
            return sz;
        }
        else //s>=slots.length
        {
            // With the array full, the value is queued at the end through insert, which grows the
            // array when it merges.
            s=size();
            insert(s,object);
            return s;
        }
    }
    //--------------------------------------------------------------------------------
    public T get(int position)
    {
        if(removals.size()>0)
        {
            // Each hole at or below the position moves the slot index up one. For example, with
            // holes {1,3}, get(2) reads slots[4].
            for(int i:removals)
            {
                if(position<i)break;
                position++;
            }
            return (T)slots[position];
        }
        else if(pendingInserts.size()>0)
        {
            // Queued inserts are merged first, so the logical position equals the slot index.
            this.mergeInserts();
            return (T)slots[position];
        }
        else
        {
            return (T)slots[position];
        }
    }
    //--------------------------------------------------------------------------------
    //moves the value at frm to to, shifting the values between
    public void move(int frm, int to)
    {
        if(frm==to)return;

        // The array is flattened first so the shifting below works on slot indices.
        if(removals.size()>0)//contains empty slots
        {
            this.compact();
        }
        else if(pendingInserts.size()>0)//contains queued inserts
        {
            this.mergeInserts();
        }

        if(frm<to)
        {
            int stt = frm;
            int edd = to;
            Object v = slots[frm];
            while(stt<edd)
            {
                slots[stt]=slots[stt+1];
                stt++;
            }
            slots[to] = v;
        }
        else //frm>to
        {
            int stt = frm;
            int edd = to;
            Object v= slots[frm];
            while (stt > edd)
            {
                slots[stt]=slots[stt-1];
                stt--;
            }
            slots[to] = v;
        }
    }


    //fills an empty slot if there is one, else queues the insert
    public int insert(int position, T value)
    {
        int minsert = position;
        // position is clamped to 0..size(), and the clamped value is what gets returned.
        if(minsert<0)minsert=0;
        int msz = this.size();
        if(minsert>msz)minsert=msz;
        position = minsert;

        //have removals queue
        if(this.removals.size()>0)
        {
            int last_insert_candi = -1;
            Iterator<Integer> it = this.removals.iterator();
            while (it.hasNext())
            {
                int id = it.next();
                //empty slot after the position
                if (position < id)
                {

                    //there are an empty slot to insert before
                    if (last_insert_candi != -1)
                    {
                        //choose between the earlier empty slot and this one
                        int mid = last_insert_candi + id;
                        int gapBefore = mid - last_insert_candi;
                        int gapAfter = id - mid;
                        if (gapBefore > gapAfter)
                        {
                            break;
                        }
                    }

                    //do backward replace from the running location to the empty slot
                    while (id > position)
                    {
                        int nt = id - 1;
                        slots[id] = slots[nt];
                        id = nt;
                    }

                    it.remove();//remove the slot from removals
                    slots[position] = value;//insert before or set at the empty location

                    return minsert;
                }
                //the insert value position is exactly the same as an empty slot
                else if (position == id)
                {
                    //fill the empty slot directly
                    slots[position] = value;
                    it.remove(); //remove it from removals
                    return minsert;
                }

                //position > id
                last_insert_candi = id;
                // Passing a hole at or below position moves the target slot index up one.
                position++;
            }

            //use the last empty slot before the position
            if (last_insert_candi != -1)
            {
                // No hole lies above the position, so values shift down into the last hole below
                // it. The value then lands just below the mapped position.
                int id = last_insert_candi;
                if (position > slots.length) position = slots.length;
                int max = position;
                max = max > slots.length - 1 ? slots.length - 1 : max;

                while (id < max)
                {
                    int nt = id + 1;

                    slots[id] = slots[nt];
                    id = nt;
                }

                this.removals.remove(last_insert_candi);//remove old empty slot
                slots[position - 1] = value;//value goes just before position
            }
            return minsert;
        }
        else//have no removals queue
        {
            // Without holes, inserts are queued. Once the queue holds gapLimit entries, the next
            // insert merges them all into the array.
            for (Node n : this.pendingInserts)
            {
                if (n.position >= position) n.position++;
            }
            if (this.pendingInserts.size() < gapLimit)
            {
                this.pendingInserts.add(new Node(position, value));
            }
            else
            {
                this.pendingInserts.add(new Node(position, value));
                this.mergeInserts();
            }
            return minsert;
        }
    }

    //removes the value at position; it leaves an empty slot
    //unless a queued insert can take its place
    public T remove2(int position)
    {
        T rs = null;
        if(position<0)LL.e(this,"<0");

        if(removals.size()>0) //contained removals queue
        {
            // Turns the logical position into a slot index by stepping over holes, as get does.
            for(Integer i:removals)
            {
                if(position<i)break;
                position++;
            }
        }
        else if(this.pendingInserts.size()>0) //contained inserts queue
        {
            int logical = position;
            Iterator<Node> it = this.pendingInserts.iterator();
            while(it.hasNext())
            {
                Node n = it.next();
                LL.e(this,"clb >0 "+ n.position);


                // A queued insert above position takes the freed slot. Values in between shift
                // down one, so no hole is left and the queue shrinks.
                if(n.position>logical)
                {
                    rs = (T)slots[position];
                    slots[position] = null;

                    //shift values down up to the queued position
                    int stt = position;

                    int edd = position+n.position-logical-1;
                    {
                        int max = slots.length-1;
                        if(edd>max)
                        {
                            edd = max;
                        }
                    }
                    while(stt<edd)
                    {
                        slots[stt]=slots[stt+1];
                        stt++;
                    }

                    //the queued value fills the freed slot
                    slots[stt]=n.value;
                    it.remove();
                    while(it.hasNext()) it.next().position--;

                    return rs;
                }
                else if(logical==n.position)
                {
                    // The removed value was only queued, so the array is untouched.
                    rs= n.value;
                    it.remove();
                    while(it.hasNext()) it.next().position--;
                    return rs;
                }
                // Each queued insert below position is not yet in the array, so the slot index is
                // one lower.
                position--;
            }
            // Every queued insert lies below: they are merged first, as a hole must not stand
            // beside queued inserts.
            this.mergeInserts();
            position = logical;
        }
        if(position<slots.length)
        {
            rs = (T)this.slots[position];
            slots[position]=null;
            // The hole is recorded, and the array is compacted once holes outnumber gapLimit.
            removals.add(position);
            if(removals.size()>gapLimit)
            {
                this.compact();
            }
            return rs;
        }
        return null;
    }

    //swaps random pairs of values, half as many times as there are slots
    public void shuffle()
    {
        if(removals.size()>0)
        {
            this.compact();
        }
        else if(pendingInserts.size()>0)
        {
            this.mergeInserts();
        }

        int sz = slotCount;
        // size / 2 random swaps; a list of 0 or 1 value is left unchanged.
        int mx = sz>>1;
        for(int cc=0;cc<mx;cc++)
        {
            // Math.random() is below 1, so both indices stay within 0..sz-1.
            int frm = (int)(Math.random()*sz);
            int to = (int)(Math.random()*sz);
            if(frm!=to)
            {
                Object tmp = slots[frm];
                slots[frm] = slots[to];
                slots[to] = tmp;
            }
        }
    }


    public T set(int position, T data)
    {
        if(removals.size()>0) //contained removals queue
        {
            for(Integer i:removals)
            {
                // The first hole above the mapped index means no further hole shifts it, so the
                // slot is written here.
                if(position<i)
                {
                    T rs = (T)slots[position];
                    slots[position]=data;
                    return rs;
                }
                position++;
            }
        }
        else if(this.pendingInserts.size()>0) //contained inserts queue
        {
            this.mergeInserts();
        }
        T rs = (T)slots[position];
        slots[position]=data;
        return rs;
    }

    public int size()
    {
        // Logical size. For example, slotCount 10 with 2 queued inserts and 3 holes gives 9.
        return slotCount+pendingInserts.size()-removals.size();
    }

    //--------------------------------------------------------------------------------
    public void clear()
    {
        if(this.size()==0)return;

        removals.drainAll();

        Iterator<Node> it = pendingInserts.iterator();
        while(it.hasNext())
        {
            // Queued values are released as well as values already in slots.
            this.release(it.next().value);
            it.remove();
        }
        for(int i=0;i<slotCount;i++)
        {
            if(slots[i]!=null)
            {
                this.release((T)slots[i]);
                slots[i]=null;
            }
        }

        slotCount = 0;
    }

    //--------------------------------------------------------------------------------
    @Override
    public Iterator<T> iterator()
    {
        return new Iter(this.size());
    }

    public class Iter implements Iterator<T>
    {

        int cursor;
        /**
         * Set once at creation; only this iterator's remove() refreshes it.
         */
        int limit;
        public Iter(int end)
        {
            limit = end;
            cursor = 0;
        }
        @Override
        public boolean hasNext()
        {
            if (cursor < limit)return true;
            return false;
        }

        @Override
        public T next()
        {
            // Each step goes through get(), which walks the holes list.
            T t = get(cursor++);
            return t;
        }

        @Override
        public void remove() {remove2(--cursor);limit= size();
        }
    }
    //--------------------------------------------------------------------------------
    public int indexOf(T v)
    {
        // A null argument never matches, even if a slot holds null.
        if(v==null)return -1;
        int sz = this.size();
        for(int i=0;i<sz;i++)
        {
            T t =get(i);
            if(v.equals(t)){return i;}
        }
        return -1;
    }
}
