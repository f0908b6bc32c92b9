/*
 * Coalesces tasks posted to an Android Handler so that only the latest pending one runs. post
 * wraps each Runnable in a ChainedRunnable. When nothing is running, it cancels the previous
 * pending task and posts the new one after delay ms. When a task is running, the new one goes into
 * queued, and the running task starts it when done. running and queued are shared between posting
 * threads and the handler thread under runLock, while quit and reset coordinate through quitLock
 * to end the looper.
 */
package com.java.carl.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LatestRunnable {
    Handler handler;
    CarlLinkedList<Runnable>pending;
    int delay=0;
    /**
     * With a null Handler, starts a new HandlerThread and runs tasks on its looper; otherwise
     * tasks run on h's thread. delay stays 0 here.
     */
    public LatestRunnable(Handler h) {
        if(h==null){
            HandlerThread th=new HandlerThread("file_list");
            th.start();
            handler=new Handler(th.getLooper());
        }else{
            handler=h;
        }
        quitting=false;
        pending=new CarlLinkedList<>();
    }
    /**
     * Same as above, but each post is delayed by d ms.
     */
    public LatestRunnable(Handler h,int d) {
        if(h==null){
            HandlerThread th=new HandlerThread("last_run");
            th.start();
            handler=new Handler(th.getLooper());
        }else{
            handler=h;
        }
        delay=d;
        quitting=false;
        pending=new CarlLinkedList<>();
    }
    public LatestRunnable(Handler h,int d,String name) {
        if(h==null){
            HandlerThread th=new HandlerThread(name);
            th.start();
            handler=new Handler(th.getLooper());
        }else{
            handler=h;
        }
        delay=d;
        quitting=false;
        pending=new CarlLinkedList<>();
    }
    /**
     * True while a ChainedRunnable body executes; it is read and written only under runLock.
     */
    boolean running;
    Object runLock=new Object();
    Runnable guardedRunnable=new Runnable() {
        @Override
        public void run() {
            synchronized (runLock){
                running=true;
            }
            run();
            synchronized (runLock){
                running=false;
            }
        }
    };
    ChainedRunnable current;
    ChainedRunnable queued;
    class ChainedRunnable implements Runnable{
        Runnable runnable;
        public ChainedRunnable(Runnable rs) {
            runnable=rs;
        }
        @Override
        public void run() {
            synchronized (runLock) {
                running = true;
            }
            runnable.run();
            // run the latest runnable posted while this one was running; queued is read and
            // running cleared under one lock, so a post in between is not lost
            synchronized (runLock) {
                if(queued==null){
                    running = false;
                    return;
                }
                current=queued;
                queued=null;
            }
            // Runs the queued task directly on this handler thread, which repeats the check when
            // it finishes, so tasks posted during runs chain one after another.
            current.run();
        }
    }
    // only the latest posted runnable is kept; earlier pending ones are dropped
    public void post(Runnable r){
        // Cancels the previously posted task if it has not started yet; a task that is already
        // running is not affected by removeCallbacks.
        ChainedRunnable keep=current;
        if (keep!=null) {
            handler.removeCallbacks(keep);
        }
        synchronized (runLock) {
            if(running) {
                ChainedRunnable rs=new ChainedRunnable(r);
                queued=rs;
                return;
            }
        }
        ChainedRunnable rs=new ChainedRunnable(r);
        current=rs;
        // A later post within delay ms cancels this one. For example, with delay 100, posts at 0
        // and 50 ms leave only the second, which runs at 150 ms.
        handler.postDelayed(rs,delay);
    }
    /**
     * Bypasses coalescing: every runnable posted here runs, with no delay.
     */
    public void postMust(Runnable r){
        handler.post(r);
    }
    boolean quitting;
    boolean resetRequested;
    Object quitLock=new Object();
    // quits the looper after 5 seconds unless reset() is called first
    public void quit( ){
        // Clearing the flag first stops an earlier reset from carrying over. The delayed task
        // checks resetRequested under quitLock, so a reset() within the 5000 ms cancels the quit.
        if(handler!=null){
            resetRequested=false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (quitLock) {
                        if (resetRequested) return;
                        Looper lp = handler.getLooper();
                        if (lp != null) lp.quit();
                        quitting = true;
                    }
                }
            }, 5000);
        }else{
            synchronized (quitLock) {
                quitting=true;
            }
        }
    }
    /**
     * Returns false once the looper has been quit or when there is no handler. Otherwise it marks
     * any pending quit as cancelled and returns true, even if no quit is pending.
     */
    public boolean reset(){

        synchronized (quitLock) {
            if (quitting||handler==null) return false;
            resetRequested=true;
            return true;
        }
    }
}
