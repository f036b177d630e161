/*
 * Reads SMTP senders from an XML file and sends a Mail through the matching one, retrying once
 * with the "default" sender on failure. Senders are stored under the lower-cased key attribute of
 * each element. A mail's sender name picks a sender directly; otherwise the first label of the
 * recipient's domain does, with "default" as the fallback. The file's modification time is tracked
 * so the map reloads when the file changes, but only on the domain lookup path. Failures are
 * returned as CommonErrorCode values.
 */
package com.lanvotro.common.email.support;

import com.lanvotro.common.base.CommonErrorCode;
import com.lanvotro.common.email.vo.Mail;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.util.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.mail.MailAuthenticationException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailSenderService {

    /**
     * Senders keyed by lower-cased key; a reload overwrites entries with the same key but never
     * removes any.
     */
    private HashMap<String, JavaMailSenderImpl> mailSenders=new HashMap<String, JavaMailSenderImpl>();
    /**
     * Relative to the working directory unless replaced through setFilePath.
     */
    private String filePath="mailSender.xml";

    /**
     * Zero differs from any real file time, so a domain lookup without a prior init loads the
     * file.
     */
    private long lastModified=0l;

	public void init(){
		File file = getSenderFile();
        if(file.exists()){
        	lastModified=file.lastModified();
			load(file);
        }else{
        	Log.error(this.getClass(), filePath +" is not exist",NullPointerException.class.getSimpleName());
        }
	}

    /**
     * 发送邮件,失败时改用默认发件人重发
     */
    public int executeSend(final Mail mail) {
    	JavaMailSenderImpl sender=null;
    	if(mail.getSenderName() != null){
    		// Keys are stored lower-cased but the name is used as given, so a name with capitals
    		// misses here and falls through to the domain lookup.
    		sender = mailSenders.get(mail.getSenderName());
    	}
    	if(sender == null){
        	sender=this.getMailsend(mail.getTo());
    	}
    	// Null only when the sender file does not exist.
    	if(sender==null) return CommonErrorCode.EMAIL_SENDER_NULL_ERROR;
		try {
			MimeMessage msg = getMimeMessage(sender, mail);
			sender.send(msg);
			return CommonErrorCode.SUCCEED;
		}catch (Exception e) {
			Log.error(this.getClass(), e, sender.getUsername() + " to: " + mail.getTo());
			JavaMailSenderImpl defaultSender = mailSenders.get("default");
			// Senders are compared by account name, so a keyed sender that uses the default's
			// account is not retried.
			if (!sender.getUsername().equals(defaultSender.getUsername())) {
				Log.error(this.getClass(), e, sender.getUsername() + " send failed defaultSender");
				return this.executeDefaultSend(defaultSender, mail);
			}else
			if(e instanceof MailAuthenticationException)
				return CommonErrorCode.EMAIL_AUTH_ERROR;
			else if(e instanceof MessagingException)
				return CommonErrorCode.EMAIL_MESSAGE_ERROR;
			return CommonErrorCode.EMAIL_SEND_ERROR;
		}
    }

	/**
	 * A single attempt with no further fallback; failures map to the same codes as in executeSend.
	 */
	private int executeDefaultSend(JavaMailSenderImpl sender, Mail mail) {
		try {
			MimeMessage msg = getMimeMessage(sender, mail);
			sender.send(msg);
			return CommonErrorCode.SUCCEED;
		}catch (Exception e) {
			Log.error(this.getClass(), e, "UserName:" + sender.getUsername());
			if(e instanceof MailAuthenticationException)
				return CommonErrorCode.EMAIL_AUTH_ERROR;
			else if(e instanceof MessagingException)
				return CommonErrorCode.EMAIL_MESSAGE_ERROR;
		}
		return CommonErrorCode.EMAIL_SEND_ERROR;
	}

    private MimeMessage getMimeMessage(JavaMailSenderImpl sender, Mail mail) throws MessagingException {
    	try {
    		MimeMessage msg = sender.createMimeMessage();
    		// As in MailSender, a mail with no encoding is built in "utf-8".
    		MimeMessageHelper helper = new MimeMessageHelper(msg, true, mail.getEncoder() == null ? "utf-8" : mail.getEncoder());
    		// The whole recipient string goes to setTo(String), which takes one address;
    		// MailSender instead splits a comma-separated list.
    		helper.setTo(mail.getTo());
    		if(mail.getFrom()==null)
    			helper.setFrom(sender.getUsername());
    		else 
    			helper.setFrom(mail.getFrom());
    		helper.setSubject(mail.getSubject());
    		helper.setText(mail.getContent(),true);
    		
    		if(mail.getAttachment() != null){
    			Set<String> set = mail.getAttachment().keySet();
    			for(String key : set){
    				helper.addAttachment(key, mail.getAttachment().get(key));
    			}
    		}
			return msg;
		} catch (Exception e) {
			// The caller logs the failure and turns it into a return code.
			throw e;
		}
	}


    private JavaMailSenderImpl getMailsend(String to){//按@后第一段域名查找发件人,找不到时使用默认邮箱
    	File file = getSenderFile();
        if(file.exists()){
        	// The file is reloaded only when its modification time changed since the last load.
        	if(file.lastModified()!=lastModified){
        		lastModified=file.lastModified();
        		this.load(file);
        	}
        	String key=to.substring(to.indexOf("@")+1).split("\\.", 2)[0];
        	JavaMailSenderImpl sender=mailSenders.get(key.toLowerCase());
        	if(sender==null){
        		return mailSenders.get("default");
        	} 
        	return sender;
        }else{
        	// Returns null when the file is missing, even if senders were loaded earlier.
        	return null;
        }
    }

    /**
     * Each <sender> element gives the account from its sendEmail child and the password and host
     * from attributes; every element needs a key attribute, because the key is lower-cased.
     */
    private void load(File file){
		// 读取文件内容到map里边
        Document doc = XmlUtil.file2Document(file);
        List<?> sender = doc.getRootElement().elements("sender");
        if (sender != null) {
        	for (Object obj : sender) {
        		Element e=(Element) obj;
        		JavaMailSenderImpl senderImp = new JavaMailSenderImpl();
                senderImp.setUsername(e.elementText("sendEmail"));
                senderImp.setPassword(e.attributeValue("pwd"));
                senderImp.setHost(e.attributeValue("host"));
                Properties javaMailProperties = new Properties();
                // Auth and timeout are set only when present, leaving JavaMail's defaults
                // otherwise.
                if(e.attributeValue("auth") != null) javaMailProperties.setProperty("mail.smtp.auth", e.attributeValue("auth"));
                if(e.attributeValue("timeout") != null) javaMailProperties.setProperty("mail.smtp.timeout", e.attributeValue("timeout"));
                senderImp.setJavaMailProperties(javaMailProperties);
                String key=e.attributeValue("key");
                mailSenders.put(key.toLowerCase(), senderImp);
        	}
        	String msg="initializing path:" + file.getAbsolutePath();
	        if (Log.isWarnEnabled()) {
	            Log.warn(getClass(), msg);
	        } else System.out.println(getClass().getSimpleName() + ">> " + msg + " date:" + DateUtil.getNowTime());
        }
    }

    private File getSenderFile(){
    	return new File(filePath);
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        // The "classpath:" prefix is replaced by the file path of the classpath root, as in
        // MailContentUtil.
        if(filePath.startsWith("classpath:"))
            filePath = filePath.replace("classpath:", this.getClass().getResource("/").getPath());
        this.filePath = filePath;
    }
}
