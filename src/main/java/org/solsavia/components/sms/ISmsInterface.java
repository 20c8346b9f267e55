package org.solsavia.components.sms;

/**
 * the interface of receive sms message. only send single sms that need
 * implement this interface
 */
public interface ISmsInterface {

    /**
     * @return the sender mobile number
     */
    public String getSmsAddress();

    /**
     * @return the sms message contents
     */
    public String getSmsBody();

    /**
     * @return true means that the receiver received multiple messages, the same
     *         batch number number, and all the same time sender
     */
    public boolean isMulitSmsSend();

    /**
     * single send message: return ""<br>
     * multiple send message: return "1, 2, 3"
     * 
     * @return the send message batch number
     */
    public String createDataBatch();

    /**
     * @return sender mobile number list
     */
    public String[] getMulitSmsAddress();

    /**
     * @return sender sms message list
     */
    public String[] getMulitSmsBody();
}
