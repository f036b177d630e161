/*
 * Sends HTML mail over SMTP through Spring's JavaMailSenderImpl, building one sender per sender
 * identity from a SenderVO and caching it in a map for reuse. sendMail first resolves the cached
 * sender, then either queues the send on the task executor or sends on the calling thread. The
 * async path needs both the asynchronous flag and an executor to be set. executeSend builds a
 * multipart MIME message from the Mail and maps any failure to a CommonErrorCode value. The
 * charset held in a field is overridden by a per-mail encoding.
 */
package com.lanvotro.common.email;

import com.lanvotro.common.base.CommonErrorCode;
import com.lanvotro.common.email.vo.Mail;
import com.lanvotro.common.email.vo.SenderVO;
import com.lanvotro.common.log.Log;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.MailAuthenticationException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class MailSender {
    /**
     * Keyed by sender name, or by sending address when the name is null; an entry is built once
     * and then reused as is, so later SenderVO values with the same key do not change its host or
     * credentials.
     */
    private HashMap<String, JavaMailSenderImpl> mailSenders = new HashMap<String, JavaMailSenderImpl>();
    /**
     * May stay null, in which case every call sends synchronously whatever the flag says.
     */
    private ThreadPoolTaskExecutor taskExecutor;
    private String encoder = "utf-8";

    public int sendMail(SenderVO senderVO, Mail mail) {
        // Passing false asks for asynchronous sending, which still runs synchronously when no
        // executor is set.
        return this.sendMail(senderVO, mail, false);
    }

    /**
     * 此方法只发送多个收件人时公用一部分邮件信息
     *
     * @param senderVO 发件人信息
     * @param mail     邮件信息
     * @param isSyn    是否同步
     * @return 1发送成功 1101用户名密码错误 1103代码错误 1104邮件格式错误 1105其它异常
     */
    public int sendMail(SenderVO senderVO, Mail mail, boolean isSyn) {
        try {
            // The sender is resolved on the calling thread in both modes, so a failure here is
            // caught below and returned as EMAIL_SEND_ERROR.
            final JavaMailSenderImpl senderImp = this.getMailSenderImpl(senderVO);
            if (!isSyn && this.taskExecutor != null) {
                final Mail finalmail = mail;
                this.taskExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            executeSend(senderImp, finalmail);
                        } catch (Exception e) {
                            Log.error(MailSender.class, e);
                        }
                    }
                });
                // SUCCEED here only means the task was queued; the code executeSend returns is
                // dropped, and a failed send shows only in the log.
                return CommonErrorCode.SUCCEED;
            } else {
                return this.executeSend(senderImp, mail);
            }
        } catch (Exception e) {
            // Reached when the sender lookup throws or the executor refuses the task.
            Log.error(MailSender.class, e, "form:" + mail.getFrom() + " to:" + mail.getTo());
        }
        return CommonErrorCode.EMAIL_SEND_ERROR;
    }

    /**
     * Returns SUCCEED, or an error code for a null sender, an authentication failure, a malformed
     * message or any other send failure.
     */
    private int executeSend(JavaMailSenderImpl senderImp, Mail mail) {
        try {
            if (senderImp == null) {
                return CommonErrorCode.EMAIL_SENDER_NULL_ERROR;
            }
            MimeMessage msg = senderImp.createMimeMessage();
            // The true flag makes the message multipart, which addAttachment requires.
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, mail.getEncoder() == null ? encoder : mail.getEncoder());
            helper.setTo(mail.getTo().split(","));
            if (mail.getFrom() == null) {
                // Without an explicit from, the account's login address is used as the sender.
                helper.setFrom(senderImp.getUsername());
            } else {
                helper.setFrom(mail.getFrom());
            }
            helper.setSubject(mail.getSubject());
            // true marks the content as HTML.
            helper.setText(mail.getContent(), true);
            if (mail.getAttachment() != null) {
                Set<String> set = mail.getAttachment().keySet();
                for (String key : set) {
                    // Each map key becomes the attachment's file name as seen by the recipient.
                    helper.addAttachment(key, mail.getAttachment().get(key));
                }
            }
            senderImp.send(msg);
            return CommonErrorCode.SUCCEED;
        } catch (Exception e) {
            Log.error(MailSender.class, e, senderImp.getUsername() + " to: " + mail.getTo());
            // Spring's authentication failure maps to EMAIL_AUTH_ERROR, a JavaMail
            // MessagingException to EMAIL_MESSAGE_ERROR, and anything else to the generic send
            // error.
            if (e instanceof MailAuthenticationException)
                return CommonErrorCode.EMAIL_AUTH_ERROR;
            else if (e instanceof MessagingException)
                return CommonErrorCode.EMAIL_MESSAGE_ERROR;
            return CommonErrorCode.EMAIL_SEND_ERROR;
        }
    }

    private JavaMailSenderImpl getMailSenderImpl(SenderVO senderVO) {
        String sender = senderVO.getSenderName() == null ? senderVO.getSendEmail() : senderVO.getSenderName();
        JavaMailSenderImpl senderImp = this.mailSenders.get(sender);
        if (senderImp == null) {
            senderImp = new JavaMailSenderImpl();
            senderImp.setUsername(senderVO.getSendEmail());
            senderImp.setPassword(senderVO.getPwd());
            senderImp.setHost(senderVO.getHost());
            Properties javaMailProperties = new Properties();
            // Properties rejects null values, so the SMTP auth and timeout settings must be
            // non-null or the lookup throws and sendMail returns EMAIL_SEND_ERROR.
            javaMailProperties.setProperty("mail.smtp.auth", senderVO.getSmtpAuth());
            javaMailProperties.setProperty("mail.smtp.timeout", senderVO.getSmtpTimeout());
            senderImp.setJavaMailProperties(javaMailProperties);
            this.mailSenders.put(sender, senderImp);
        }
        return senderImp;
    }

    public void setTaskExecutor(ThreadPoolTaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * @param encoder the encoder to set
     */
    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

}
