/*
 * Answers message-driven-bean questions from two sources: the bean's ejb-jar.xml element through
 * ejb, and its pkuas-ejb.xml entry through pkuasEjb. Home, local and remote names do not apply, so
 * those getters throw and isRemote and isLocal return false. The transaction type decides the
 * acknowledge mode and the onMessage transaction attribute. The destination and durability getters
 * combine the destination element with the MessageDrivenConstant values.
 */
package pku.as.metadata.impl;

import java.util.HashSet;
import java.util.Set;

import javax.jms.Session;

import pku.as.metadata.MessageDrivenAware;
import pku.as.metadata.MessageDrivenConstant;
import pku.as.metadata.marshal.ejbjar.SecurityIdentity;

/**
 * Bean metadata for MDBs
 */
class MessageDrivenMetaDataImpl
        extends BaseBeanMetaData implements MessageDrivenConstant,
        MessageDrivenAware {

    /**
     * Creates metadata for a particular message-driven bean.
     */
    MessageDrivenMetaDataImpl(ApplicationInfoImpl info,
                              String moduleName, String ejbName) {
        super(info, moduleName, ejbName);
    }


    public byte getEjbType() {
        // Fixed type code for every message-driven bean, regardless of its descriptor.
        return 4;
    }

    public String getEjbClassName() {
        if (ejb.getMessageDriven().getEjbClass() == null) {
            return null;
        }
        return ejb.getMessageDriven().getEjbClass().getContent();
    }

    public String getHomeName() {
        throw new RuntimeException("getHomeName is not allowed for MessageDrivenBean");
    }

    public String getLocalHomeName() {
        throw new RuntimeException("getLocalHomeName is not allowed for MessageDrivenBean");
    }

    public String getLocalName() {
        throw new RuntimeException("getLocalName is not allowed for MessageDrivenBean");
    }

    public String getRemoteName() {
        throw new RuntimeException("getRemoteName is not allowed for MessageDrivenBean");
    }

    public boolean isRemote() {
        return false;
    }

    public boolean isLocal() {
        return false;
    }


    public boolean isContainerManagedTx() {
        // A missing transaction-type element counts as bean-managed, and only the exact text
        // "Container" counts as container-managed.
        if (ejb.getMessageDriven().getTransactionType() != null
                && ejb.getMessageDriven().getTransactionType().getContent().equals("Container")) {
            return true;
        }
        return false;
    }

    public boolean isBeanManagedTx() {
        return !this.isContainerManagedTx();
    }

    /**
     * @return Session.AUTO_ACKNOWLEDGE for auto-acknowledge, Session.DUPS_OK_ACKNOWLEDGE otherwise
     */
    public int getAcknowledgeMode() {
        // Under container-managed transactions the descriptor's acknowledge mode is not read.
        if (this.isContainerManagedTx()) {
            return Session.AUTO_ACKNOWLEDGE;
        }

        String mode = ejb.getMessageDriven().getAcknowledgeMode().getContent();
        // Two spellings select auto-acknowledge; any other text, such as "Dups-ok-acknowledge",
        // gives DUPS_OK_ACKNOWLEDGE.
        if (mode.equals("Auto-acknowledge") || mode.equals("AUTO_ACKNOWLEDGE")) {
            return Session.AUTO_ACKNOWLEDGE;
        } else {
            return Session.DUPS_OK_ACKNOWLEDGE;
        }
    }

    public int getMaxMessages() {
        // With no max-messages element in pkuas-ejb.xml the limit is 10; a present value must
        // parse as an int, or NumberFormatException is thrown.
        if (pkuasEjb.getMaxMessages() == null) {
            return 10;
        }
        String num = pkuasEjb.getMaxMessages().getContent();
        return Integer.parseInt(num);
    }

    public String getMessageSelector() {
        if (ejb.getMessageDriven().getMessageSelector() == null) {
            return null;
        }
        return ejb.getMessageDriven().getMessageSelector().getContent();
    }

    public String getDestinationJndiName() {
        // The destination is named in pkuas-ejb.xml, while its type comes from ejb-jar.xml below.
        if (pkuasEjb.getDestinationJndiName() == null) {
            return null;
        }
        return pkuasEjb.getDestinationJndiName().getContent();
    }

    public String getDestinationType() {
        if (ejb.getMessageDriven().getMessageDrivenDestination() == null) {
            return null;
        }
        return ejb.getMessageDriven().getMessageDrivenDestination().getDestinationType().getContent();
    }

    /**
     * @return 0 for a durable topic subscription, 1 otherwise
     */
    public byte getSubscriptionDurability() {
        // The destination must be a topic and marked durable; a topic without a durability element
        // counts as non-durable.
        if (ejb.getMessageDriven().getMessageDrivenDestination() != null
                && ejb.getMessageDriven().getMessageDrivenDestination().getDestinationType().getContent().equals(MESSAGE_TYPE_TOPIC)
                && ejb.getMessageDriven().getMessageDrivenDestination().getSubscriptionDurability() != null
                && ejb.getMessageDriven().getMessageDrivenDestination().getSubscriptionDurability().getContent().equals(MESSAGE_DURABILITY)) {
            return 0;
        }
        return 1;
    }

    public byte getOnMessageTransactionAttri() {
        // 6 is kept when the ejb-jar.xml has no assembly descriptor, or when the inherited lookup
        // for onMessage(Message) returns neither 1 nor 0.
        byte transactionAttribute = 6;
        if (appInfo.getEjbJar(getModuleName()).getAssemblyDescriptor() == null) {
            return transactionAttribute;
        }

        // The lookup may run twice, once per comparison, with the same arguments.
        if (this.getMethodTransactionType("onMessage", new Class[]{javax.jms.Message.class}, true) == 1) {
            transactionAttribute = 1;
        } else if (this.getMethodTransactionType("onMessage", new Class[]{javax.jms.Message.class}, true) == 0) {
            transactionAttribute = 0;
        }
        return transactionAttribute;
    }


    // Protected --------------------------------------------------------

    protected SecurityIdentity getSecurityIdentity() {
        return ejb.getMessageDriven().getSecurityIdentity();
    }

    protected Set getEjbRefs() {
        Set set = new HashSet();
        for (int i = 0; i < ejb.getMessageDriven().getEjbRefCount(); i++) {
            set.add(ejb.getMessageDriven().getEjbRef(i));
        }
        return set;
    }

    protected Set getEjbLocalRefs() {
        Set set = new HashSet();
        for (int i = 0; i < ejb.getMessageDriven().getEjbLocalRefCount(); i++) {
            set.add(ejb.getMessageDriven().getEjbLocalRef(i));
        }
        return set;
    }

    protected Set getSecurityRoleRefs() {
        // Returns a new empty set on each call, so callers see no role references for this kind of
        // bean.
        return new HashSet();
    }

    protected Set getEnvEntrys() {
        Set set = new HashSet();
        for (int i = 0; i < ejb.getMessageDriven().getEnvEntryCount(); i++) {
            set.add(ejb.getMessageDriven().getEnvEntry(i));
        }
        return set;
    }

    protected Set getResourceRefs() {
        // Like the other reference getters, a fresh set is built on each call from the ejb-jar.xml
        // element.
        Set set = new HashSet();
        for (int i = 0; i < ejb.getMessageDriven().getResourceRefCount(); i++) {
            set.add(ejb.getMessageDriven().getResourceRef(i));
        }
        return set;
    }

    protected Set getResourceEnvRefs() {
        Set set = new HashSet();
        for (int i = 0; i < ejb.getMessageDriven().getResourceEnvRefCount(); i++) {
            set.add(ejb.getMessageDriven().getResourceEnvRef(i));
        }
        return set;
    }

}
