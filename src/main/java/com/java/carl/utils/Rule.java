/*
 * Callback base class for CarlLinkedList's rule-driven methods, plus the result codes they compare
 * its return value against.
 */
package com.java.carl.utils;

public abstract class Rule<T> {
   public static final int CMP_LESS=-1;
   public static final int CMP_MORE=1;
   public static final int CMP_EQUALE=0;
   public static final int PASS=2;
   public  static final int CMP_EQUAL_ADD=0x7fffffff;
   public static final int CMP_STP=5;
   public static final int CMP_STP_CHANGED=6;
   public abstract int rule(Object key,T value);
}
