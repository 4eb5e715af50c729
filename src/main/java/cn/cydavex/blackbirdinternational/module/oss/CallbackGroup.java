/*
 * Queues Runnables and runs them in the order they were added when run() is called. add and pop
 * lock on this object, but run holds no lock while a task executes.
 */
package cn.cydavex.blackbirdinternational.module.oss;

import java.util.ArrayList;
import java.util.List;

public class CallbackGroup implements Runnable
{
    private List<Runnable> list;

    public CallbackGroup()
    {
        list = new ArrayList<>();
    }

    public synchronized void add(Runnable runnable)
    {
        list.add(runnable);
    }

    /**
     * Takes from the front of the list, so the first task added runs first. Returning null on an
     * empty list is what ends run's loop.
     */
    public synchronized Runnable pop()
    {
        if (!list.isEmpty())
        {
            Runnable runnable = list.get(0);
            list.remove(0);
            return runnable;
        } else
        {
            return null;
        }
    }

    /**
     * Pops before each step rather than iterating the list, so tasks added during a pass also run
     * in that pass.
     */
    public void run()
    {
        Runnable runnable = pop();
        while (runnable != null)
        {
            runnable.run();
            runnable = pop();
        }
    }
}
