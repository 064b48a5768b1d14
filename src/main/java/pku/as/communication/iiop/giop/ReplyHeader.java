/*
 * Holds a GIOP reply header and reads or writes it in CDR form, with field order chosen by the
 * header's minor version. copy and duplicate rebuild the version and status and call duplicate on
 * each service context. Reading delegates the context list to readServiceContexts, while writing
 * inlines the matching count-then-entries layout.
 */
package pku.as.communication.iiop.giop;

import java.util.ArrayList;
import java.util.List;

import pku.as.communication.CommException;
import pku.as.communication.iiop.iop.ServiceContext;

public final class ReplyHeader {
    public Version m_version;

    public int request_id;
    public ReplyStatusType reply_status;
    public ServiceContext service_context[];
    
    public ReplyHeader(Version p_ver) {
        m_version = new Version(p_ver.major, p_ver.minor);
    }

    /**
     * Overwrites this header from p_rh; p_rh.reply_status must be set, and a null context array
     * stays null rather than becoming empty.
     */
    public void copy(ReplyHeader p_rh) {
        m_version = new Version(p_rh.m_version.major, p_rh.m_version.minor);
        request_id = p_rh.request_id;
        reply_status = new ReplyStatusType(p_rh.reply_status.value);
        if (p_rh.service_context != null) {
            service_context = new ServiceContext[p_rh.service_context.length];
            for (int i = 0; i < p_rh.service_context.length; i++) {
                service_context[i] = p_rh.service_context[i].duplicate();
            }
        } else {
            service_context = null;
        }
    }
    
     
	/**
	 * Fills a new header the way copy fills this one; the constructor copies the version, so no
	 * Version or status object is shared.
	 */
	public ReplyHeader duplicate() {
		ReplyHeader t_rh = new ReplyHeader(m_version);
		t_rh.request_id = request_id;
		t_rh.reply_status = new ReplyStatusType(reply_status.value);
		if (service_context != null) {
			t_rh.service_context = new ServiceContext[service_context.length];
			for (int i = 0; i < service_context.length; i++) {
				t_rh.service_context[i] = service_context[i].duplicate();
			}
		} else {
			t_rh.service_context = null;
		}
		return t_rh;
	}


    public void readFromCDR(InputCDRStream p_cdr)
            throws CommException {
        // GIOP 1.0 and 1.1 put service contexts before request id and status, 1.2 puts them after;
        // any other minor throws, and the major is not checked.
        switch (m_version.minor) {
        case 0:
        case 1:
            {
                service_context = readServiceContexts(p_cdr);
                request_id = p_cdr.read_ulong();
                reply_status = new ReplyStatusType();
                reply_status.value = p_cdr.read_ulong();
            }
            break;
        case 2:
            {
                request_id = p_cdr.read_ulong();
                reply_status = new ReplyStatusType();
                reply_status.value = p_cdr.read_ulong();
                service_context = readServiceContexts(p_cdr);
            }
            break;
        default:
            throw new CommException("Invalid ReplyHeader : " + m_version.major + "." + m_version.minor);
        }
    }

    private static ServiceContext[] readServiceContexts(InputCDRStream p_cdr)
            throws CommException {
        // The ulong count is held in a signed int, so counts of 2^31 or more turn negative and are
        // rejected; e.g. FF FF FF FF gives -1. A count of 0 yields an empty array, not null.
        int t_size = p_cdr.read_ulong();
        if (t_size < 0) {
            throw new CommException("Invalid ServiceContext count : " + t_size);
        }
        List t_list = new ArrayList();
        for (int i = 0; i < t_size; i++) {
            ServiceContext t_sc = new ServiceContext();
            t_sc.readFromCDR(p_cdr);
            t_list.add(t_sc);
        }
        return (ServiceContext[]) t_list.toArray(new ServiceContext[t_list.size()]);
    }

    public void writeToCDR(OutputCDRStream p_cdr )
            throws CommException {
        switch (m_version.minor) {
        case 0:
        case 1:
            // A null context array is sent as count 0, which readFromCDR returns as an empty
            // array.
            if (service_context == null) {
                p_cdr.write_ulong(0);
            } else {
                p_cdr.write_ulong(service_context.length);
                for (int i = 0; i < service_context.length; i++) {
                    service_context[i].writeToCDR(p_cdr);
                }
            }
            p_cdr.write_ulong(request_id);
            p_cdr.write_ulong(reply_status.value);
            break;
        case 2:
            // Same fields as the 1.0/1.1 branch but in 1.2 order, so readFromCDR with the same
            // minor reads back what was written.
            p_cdr.write_ulong(request_id);
            p_cdr.write_ulong(reply_status.value);
            if (service_context == null) {
                p_cdr.write_ulong(0);
            } else {
                p_cdr.write_ulong(service_context.length);
                for (int i = 0; i < service_context.length; i++) {
                    service_context[i].writeToCDR(p_cdr);
                }
            }
            break;
        default:
            throw new CommException("Invalid ReplyHeader : " + m_version.major + "." + m_version.minor);
        }
    }
}
