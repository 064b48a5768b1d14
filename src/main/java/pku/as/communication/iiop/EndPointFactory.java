package pku.as.communication.iiop;

import java.util.Vector;

/**
 * Pool of endpoints looked up by host and port. It holds at most m_max entries and evicts idle
 * ones in batches when full.
 */
public class EndPointFactory {
  /**
   * Array of endpoint. EndPoints are inserted to / removed from this
   * dynamic array and organized in LRU(Least Recently Used) way.
   */
  private Vector m_EndPoints;

  /**
   * max reconnect count passed to each new endpoint
   */
  private int reconnect_max;

  /**
   * Limited to this max number when using this pooled factory
   */
  private int m_max;

  /**
   * the size of lru list
   */
  private int m_lruSize;

  public void init(int p_max)
  {
    // reconnect limit is read from the system properties
    String p_reconnectMax = System.getProperty("communication.iiop.reconnectmax");

    // Defaults to 6 when the property is unset. A non-numeric value throws NumberFormatException.
    reconnect_max = (p_reconnectMax == null) ? 6
        : Integer.parseInt(p_reconnectMax);

    // Zero means the default of 1000. The eviction batch is one fifth of the cap, e.g. 1000 gives
    // 200; below 5 it is 0 and nothing is evicted.
    m_max = (p_max != 0) ? p_max : 1000;
    m_lruSize = m_max/5;
    m_EndPoints = new Vector(m_max);
  }

  public void release()
  {
    for (int i = 0; i < m_EndPoints.size(); i++)
    {
      EndPoint t_ep = (EndPoint) m_EndPoints.get(i);
      t_ep.release();
    }

    m_EndPoints.clear();
    m_EndPoints = null;
  }

  public EndPoint getEndPoint(String p_host, int p_port,
                              int p_communication_model)
  {
    int i, j;

    // Only model 0 reuses a pooled endpoint. Other models always get a new one.
    for (i = 0; p_communication_model == 0 &&
                i < m_EndPoints.size(); i++)
    {
      EndPoint t_ep = (EndPoint) m_EndPoints.get(i);

      if (p_host.compareTo(t_ep.m_host) == 0 && p_port == t_ep.m_port)
      {
        return t_ep;
      }
    }

    if (m_EndPoints.size() == m_max)
    {
      // evict up to m_lruSize idle endpoints
      for (i = j = 0; i < m_EndPoints.size() && j < m_lruSize ; i++)
      {
        EndPoint t_ep = (EndPoint) m_EndPoints.get(i);

        if (!t_ep.isBusy())
        {
          t_ep.release();
          m_EndPoints.removeElementAt(i);
          // Step back because the removal shifted the next element into index i.
          i--;
          j++;
        }
      }

      // Still full means no idle endpoint could be evicted, so the caller gets null.
      if (m_EndPoints.size() == m_max)
        return null;
    }

    EndPoint t_ep = new EndPoint( p_host, p_port, reconnect_max,
                                 p_communication_model);

    m_EndPoints.add(t_ep);

    return t_ep;
  }

  public synchronized void releaseEndPoint(EndPoint p_EndPoint)
  {
    // Busy endpoints stay in the pool.
    if (p_EndPoint.isBusy())
      return;
    p_EndPoint.release();
    m_EndPoints.removeElement(p_EndPoint);
  }

}
