package pku.as.utility;

import java.util.ArrayList;

/**
 * A stack per thread. Null entries are allowed; pop and peek return null on
 * an empty stack.
 */
public class ThreadLocalStack
{
    /**
     * Each thread gets its own empty list on first access.
     */
    private ThreadLocal stacks = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new ArrayList();
        }
    };

    public void push(Object obj)
    {
        ((ArrayList) stacks.get()).add(obj);
    }

    public Object pop()
    {
        ArrayList stack = (ArrayList) stacks.get();
        // A null returned here cannot be told apart from a null that was pushed.
        if (stack.isEmpty())
            return null;
        return stack.remove(stack.size() - 1);
    }

    public Object peek()
    {
        ArrayList stack = (ArrayList) stacks.get();
        if (stack.isEmpty())
            return null;
        return stack.get(stack.size() - 1);
    }
}
