/*
 * Keeps values in list positions while also indexing them by key: list holds the values and
 * keyTree maps each key to the position its value had when last indexed. Operations that shift
 * positions, such as a mid-list insert, a move, a removal before the end or a shuffle, clear
 * indexValid instead of updating every stored position. Key lookups on a stale index then rebuild
 * it by reading each value's key through KeyObj, so stored values must implement KeyObj<K>.
 * Subclasses supply compare, which sets how keyTree orders keys.
 */
package com.java.carl.utils;

import com.android.carl.carllib.util.CLUtilLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CLDataSet<K, T> implements Iterable<T>
{
    CLQuickArrayList<T> list;

    public abstract int compare(K lhs, K rhs);
    //--------------------------------------------------------------------------------
     public CLDataSet()
     {
         CLUtilLoader.getInstance().asset();

         indexValid = true;

         list = new CLQuickArrayList<T>();
         // keyTree's ordering is bound to this dataset's compare.
         keyTree = new CLQuickKeyTree<K, Integer>()
         {
             @Override
             public int compare(K insert, K alread_in)
             {
                 return CLDataSet.this.compare(insert, alread_in);
             }
         };
     }
    //--------------------------------------------------------------------------------
    CLQuickKeyTree<K, Integer> keyTree;
    /**
     * True while the positions stored in keyTree match the current list positions; shifting
     * operations set it false and inValidIndex sets it back after a rebuild.
     */
    boolean indexValid;

    public boolean insert(int location, K key, T object)
    {
        //list add object
        int id = list.insert(location,object);
        if(id<this.size())
        {
            indexValid = false;
        }
        //keyTree add key,id
        return keyTree.put(key, id);
    }

    public boolean add(K key, T value)
    {
        //list add object
        int id = list.add(value);
        //keyTree add key,id
        return keyTree.put(key, id);
    }

    /**
     * Returns the value's position before the move, or -1 if it is absent. With a valid index the
     * position comes from the key. Otherwise the list is scanned with equals on object, and the
     * key is not used.
     */
    public int moveToGetIndex(int location, K key, T object)
    {
        int id = 0;
        if(indexValid)
        {
            Integer in = keyTree.getValue(key);
            if(in==null)
            {
                return -1;
            }
            id = in;
        }
        else
        {
            id = list.indexOf(object);
        }
        if(id==-1)
        {
            return -1;
        }
        this.moveTo(id,location);
        return id;
    }

    public void moveTo(int frm, int to)
    {
        if(frm==to)return;
        if(frm==-1)return;
        list.move(frm,to);
        // Every value between frm and to shifts by one, so the stored positions go stale.
        indexValid = false;
    }

    public void clear()
    {
        keyTree.clear();
        list.clear();
        // An empty set has no stale positions, so the index counts as valid again.
        indexValid = true;
    }


    //return exist
    public boolean contains(K key)
    {
        // Only presence in keyTree is checked, so this never triggers a rebuild.
        if(keyTree.getValue(key)!=null)
        {
            return true;
        }
        return false;
    }

    //rebuilds keyTree from the list and marks the index valid
    //keys are compared with equals
    //returns the key's position, or -1 if the key is null or not found
    public int inValidIndex(K key)
    {
        int sz = list.size();
        if (key == null)
        {
            for (int i = 0; i < sz; i++)
            {
                T t = list.get(i);
                // A stored value that is not a KeyObj throws ClassCastException here.
                KeyObj<K> tk = (KeyObj<K>) t;
                K k = tk.getKey();
                keyTree.put(k, i);
            }

            this.indexValid = true;
            return -1;
        }
        else
        {
            int rs = -1;
            for (int i = 0; i < sz; i++)
            {
                T t = list.get(i);
                KeyObj<K> tk = (KeyObj<K>) t;
                K k = tk.getKey();
                // Checking rs==-1 keeps the first match if a key repeats, while the loop still
                // re-puts every later key.
                if (rs == -1 && key.equals(k))
                {

                    rs = i;
                }
                keyTree.put(k, i);
            }

            this.indexValid = true;
            return rs;
        }
    }






    public T get(K key)
    {
        if(!indexValid)
        {
            // For a null key, inValidIndex rebuilds the index and returns -1, so get(null) on a
            // stale index yields null.
            int id = inValidIndex(key);
            if(id==-1)return null;
            return list.get(id);
        }
        Integer id = keyTree.getValue(key);
        if(id==null)return null;
        return list.get(id);
    }

    public T get(int location)
    {
        return list.get(location);
    }

    public int indexOf(K key)
    {
        if(!indexValid)
        {
            return this.inValidIndex(key);
        }

        Integer in = keyTree.getValue(key);
        if(in==null)
        {
            return -1;
        }
        return in;
    }

    public boolean isEmpty()
    {
        // Emptiness is read from keyTree's size, not from the list.
        if(keyTree.getSize()==0)return true;
        return false;
    }


    public T remove(int location)
    {
        T t = list.remove2(location);
        if(t!=null)
        {
            // Only a removal before the last position shifts later values. With five values,
            // removing at 2 leaves size 4, and 2<4 clears indexValid. Removing at 4 gives 4<4, so
            // the index stays valid.
            if(location<list.size())
            {
                indexValid = false;
            }
            KeyObj<K> kt = (KeyObj<K>)t;
            keyTree.remove(kt.getKey());
        }
        return t;
    }

    //if key is not basic data, must be set equal
    public T remove(K key)
    {
        if(key==null)return null;
        if(!indexValid)
        {

            // Keys are re-put with their current positions up to the match. The early return
            // leaves indexValid false because the removal shifts the rest. Without a match the
            // full pass has rebuilt the index, so it becomes valid.
            int sz = list.size();
            {
                for (int i = 0; i < sz; i++)
                {
                    T t = list.get(i);
                    KeyObj<K> tk = (KeyObj<K>) t;
                    K k = tk.getKey();
                    keyTree.put(k, i);
                    if (key.equals(k))
                    {

                        T var = list.remove2(i);
                        keyTree.remove(key);
                        return var;
                    }
                }
            }
            this.indexValid = true;
            return null;
        }
        // With a valid index, keyTree.remove yields the stored position used to drop the value
        // from the list.
        Integer id = keyTree.remove(key);
        if(id!=null)
        {
            T var = list.remove2(id);
            if(id<list.size())
            {
                indexValid = false;
            }
            return var;
        }
        return null;
    }

    public int removeGetIndex(K key)
    {
        if(key==null)return -1;
        // Unlike remove(K), this stale-index scan re-puts no keys, and indexValid stays false
        // whether or not the key is found.
        if(!indexValid)
        {
            int sz = list.size();
            {
                for (int i = 0; i < sz; i++)
                {
                    T t = list.get(i);
                    KeyObj<K> tk = (KeyObj<K>) t;
                    K k = tk.getKey();
                    if (key.equals(k))
                    {

                        list.remove2(i);
                        keyTree.remove(key);
                        return i;
                    }
                }
            }
            return -1;
        }
        Integer id = keyTree.remove(key);
        if(id!=null)
        {
            list.remove2(id);
            if(id<list.size())
            {
                indexValid = false;
            }
            return id;
        }
        return -1;
    }


    public T set(int location, T object)
    {
        T t = list.set(location,object);
        // The old value's key goes and the new value's key points at its position.
        if(t!=null)
        {
            keyTree.remove(((KeyObj<K>)t).getKey());
        }
        // The new key is indexed at location even when indexValid is false.
        keyTree.put(((KeyObj<K>)object).getKey(), location);
        return t;
    }

    public final int size()
    {
        return list.size();
    }

    public List<T> subList(int start, int end)
    {
        int sz = this.size();

        // start and end are clamped to 0 and size(). The result is a new ArrayList holding the
        // same element references.
        if(start<0)start =0;
        if(end>sz)end=sz;

        ArrayList<T> result = new ArrayList<T>(end-start);

        for(int i = start; i<end;i++)
        {
            result.add(list.get(i));
        }

        return result;
    }

    public void toArray(T[] array)
    {
        int sz = this.size();
        // array must hold at least size() elements; slots past size() are left untouched.
        for(int i=0;i<sz;i++)
        {
            array[i] = list.get(i);
        }
    }

    //--------------------------------------------------------------------------------
    @Override
    public java.util.Iterator<T> iterator()
    {
        // Removing through the iterator goes through remove(int), which keeps keyTree current.
        return list.new Iter(list.size())
        {
            @Override
            public void remove()
            {
                // next() has already moved cursor past the returned value, so --cursor addresses
                // it. limit is reset to the smaller size so iteration stops at the new end.
                CLDataSet.this.remove(--cursor);
                limit = size();
            }
        };
    }

    public final void shuffle()
    {
        list.shuffle();
        // Random swaps leave every stored position stale.
        this.indexValid = false;
    }

    //--------------------------------------------------------------------------------
}
