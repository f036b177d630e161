/*
 * Sends mail through MailSenderService, either from a ready Mail or from a keyed template. The
 * template overloads fetch subject and body for a key and locale from MailContentUtil. They fill
 * the body's MessageFormat placeholders and pass the result to sendMail(Mail, boolean). That
 * method runs the send on the thread pool when asked for asynchronous sending and a pool is set,
 * otherwise on the caller's thread. The content utility and sender service must be injected before
 * use, while the pool may stay null.
 */
package com.lanvotro.common.email;

import com.lanvotro.common.base.CommonErrorCode;
import com.lanvotro.common.email.support.MailContentUtil;
import com.lanvotro.common.email.support.MailSenderService;
import com.lanvotro.common.email.vo.Mail;
import com.lanvotro.common.log.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class MailSenderFactory {

    private ThreadPoolExecutor threadPool;
    private MailContentUtil mailUtil;
    private MailSenderService senderService;

    /**
     * 支持异步发送
     * 1发送成功 1101用户名密码错误 1103代码错误 1104邮件格式错误 1105其它异常
     */
    public int sendMail(Mail mail) {
        // Passing false selects asynchronous sending.
        return this.sendMail(mail, false);
    }

    /**
     * 发送邮件
     *
     * @param mail 邮件信息
     * @return 1发送成功 1101用户名密码错误 1103代码错误 1104邮件格式错误 1105其它异常
     */
    public int sendMail(Mail mail, boolean isSync) {
        try {
            // With no pool set, every call is synchronous.
            if (!isSync && this.threadPool != null) {
                final Mail finalmail = mail;
                this.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The result of the background send is discarded; the caller only learns
                        // that the task was queued.
                        senderService.executeSend(finalmail);
                    }
                });
                return CommonErrorCode.SUCCEED;
            } else {
                return this.senderService.executeSend(mail);
            }
        } catch (Exception e) {
            // Catches, for example, a rejection from a full or shut-down pool; the log entry is
            // filed under MailSender's class.
            Log.error(MailSender.class, e, "form:" + mail.getFrom() + " to:" + mail.getTo());
        }
        return CommonErrorCode.EMAIL_SEND_ERROR;
    }

    /**
     * 发送邮件
     *
     * @param to      接收邮箱
     * @param key     邮件内容标识
     * @param locale  邮件语言
     * @param args    邮件内容参数
     * @param isSyn   是否同步
     */
    public int sendMail(String to, String key, Locale locale, String[] args, Boolean isSyn) {
        Mail mail=new Mail();
        mail.setTo(to);
        mail.setSubject(mailUtil.getEmailSubject(key, locale));
        String content=mailUtil.getEmailContent(key, locale);
        // Example: content "Hello {0}, code {1}" with args {"Ann", "42"} gives "Hello Ann, code
        // 42". Single quotes are escape characters in this syntax, and a null template makes this
        // constructor throw outside sendMail's try, so the exception reaches the caller.
        MessageFormat format=new MessageFormat(content);
        mail.setContent(format.format(args));
        // A null flag counts as false, which means asynchronous.
        return this.sendMail(mail, isSyn == null ? false : isSyn.booleanValue());
    }
    /**
     * Same as the overload above, except that a non-null title replaces the template's subject.
     */
    public int sendMail(String to,String title, String key, Locale locale, String[] args, Boolean isSyn) {
        Mail mail=new Mail();
        mail.setTo(to);
        mail.setSubject(title!=null?title:mailUtil.getEmailSubject(key, locale));
        String content=mailUtil.getEmailContent(key, locale);
        MessageFormat format=new MessageFormat(content);
        mail.setContent(format.format(args));
        return this.sendMail(mail, isSyn == null ? false : isSyn.booleanValue());
    }

    public void setThreadPool(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

    public void setMailUtil(MailContentUtil mailUtil) {
        this.mailUtil = mailUtil;
    }

    public void setSenderService(MailSenderService senderService) {
        this.senderService = senderService;
    }

}
