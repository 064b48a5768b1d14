package jobs;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/** Records each text it receives from the default queue as a row. */
public class RecorderBean implements MessageDrivenBean, MessageListener {
	public void onMessage(Message m) {
		try {
			// The "mdb:" prefix tells rows recorded here from rows inserted by Jobs calls. A
			// message that is not a TextMessage fails the cast and is rethrown as EJBException.
			JobsBean.insert("mdb:" + ((TextMessage) m).getText());
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public void setMessageDrivenContext(MessageDrivenContext ctx) {
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}
}
