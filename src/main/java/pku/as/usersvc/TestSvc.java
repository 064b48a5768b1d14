/*
 * Prints a separator line and the current thread, then blocks that thread for sixty seconds,
 * printing the stack trace if interrupted.
 */
package pku.as.usersvc;

public class TestSvc
{


    public  void test()
    {
        System.out.println("********************");
        System.out.println(Thread.currentThread());
        try
        {
            Thread.sleep(60000);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public TestSvc()
    {
        
    }

}
