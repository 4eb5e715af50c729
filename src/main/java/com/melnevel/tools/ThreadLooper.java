/*
 * Counts seconds on a background thread and reports each count on the thread that created the
 * object. The worker sleeps one second, increments tick and sends message 1 to tickHandler, whose
 * handleMessage passes the current tick to the callback.
 */
package com.melnevel.tools;

import android.os.Handler;
import android.os.Message;

public class ThreadLooper implements Runnable {
    private volatile Thread thread;
    private volatile boolean running = false;

    private int tick = 0;
    private ThreadLooperCallback threadLooperCallback;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so this object must be built
     * on a thread that has one.
     */
    private Handler tickHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checking running again drops ticks that were already queued when stop was called.
            if (running && msg.what == 1){
                if (threadLooperCallback != null){
                    threadLooperCallback.onTicked(tick);
                }
            }
        }
    };

    public void setThreadLooperCallback(ThreadLooperCallback threadLooperCallback) {
        this.threadLooperCallback = threadLooperCallback;
    }

    public interface ThreadLooperCallback{
        void onTicked(int tick);
    }

    public boolean isRunning(){
        return running;
    }

    @Override
    public void run() {
        // The identity check ends an older worker once start has replaced thread.
        while (running && Thread.currentThread() == thread) {
            try{
                Thread.sleep(1000);
                if (!running || Thread.currentThread() != thread) break;
                tick++;
                tickHandler.sendEmptyMessage(1);
            }catch (Exception e){

            }
        }
    }

    public void start() {
        running = true;

        thread = new Thread(this);
        // A new Thread is never alive, so this check always passes; calling start twice replaces
        // the counting thread.
        if (!thread.isAlive())
        thread.start();
    }

    public void stop() {
        tick = 0;
        running = false;
    }

    public void reset(){
        tick = 0;
    }
}
