package com.melnevel.tools;

import android.os.Handler;

/**
 * Ticks once per second on the thread whose Android looper was current when the object was
 * created.
 */
public class Looper {
    private Handler handler = null;
    private Runnable runnable = null;
    private int seconds = 0;
    private boolean runable = false;

    public interface LooperCallback{
        void onTicked(int ticks);
    }

    public Looper(final LooperCallback looperCallback){
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Checking the flag on each run keeps the chain from posting again once the flag
                // is cleared; stop() also removes the posted callback.
                if (runable){
                    seconds++;
                    looperCallback.onTicked(seconds);
                    handler.postDelayed(this, 1000);
                }

            }
        };
    }

    public void start(){
        runable = true;
        // Calling start twice without stop posts two chains, giving two ticks per second.
        handler.postDelayed(runnable, 1000);
    }

    public void reset(){
        seconds = 0;
    }

    public void stop(){
        runable = false;
        handler.removeCallbacks(runnable);
        seconds = 0;
    }
}
