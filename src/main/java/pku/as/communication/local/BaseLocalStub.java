package pku.as.communication.local;

import pku.as.communication.cspiMsg;

public abstract class BaseLocalStub 
{
    /**
     * Null until narrow is called. Every call built through newCspiMsg depends on it.
     */
    protected LocalReference m_local;

    public BaseLocalStub()
    {
    }

    public LocalReference getLocalReference()
    {
        return m_local;
    }

    /**
     * According to m_local (LocalReference) to new a cspiMsg and initial it.
     *
     * @return the new message addressed to the callee of m_local
     */
    protected cspiMsg newCspiMsg()
    {
        // Each call gets a fresh message with security and transaction context initialised.
        // Messages are never reused between calls.
        cspiMsg t_cspiMsg = new cspiMsg();
        t_cspiMsg.m_callee = m_local.getCallee();
        t_cspiMsg.m_type = cspiMsg.CSPI_MSG_REQUEST_OUT;
        t_cspiMsg.initialSecurity();
        t_cspiMsg.initialTransaction();
        return t_cspiMsg;
    }

    public void narrow(LocalReference local)
    {
        m_local = local;
    }
}
