/*
 * Loads mail templates, each with a subject and a content, from XML files and serves them by key
 * and locale. Each locale reads its own file, named from the base path plus a language/country
 * suffix, and the base file serves the default locale and any missing file. Entries are stored
 * under "key_suffix" in two maps. Before a lookup, the locale's file is rechecked at most once per
 * SystemConfig.RELOAD_INTERVAL_TIME and reloaded when its modification time changed. A key missing
 * for a locale falls back to the default locale's entry. setFilePath must run before init or any
 * lookup.
 */
package com.lanvotro.common.email.support;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.Element;

public class MailContentUtil {

    /**
     * Modification time of each locale's file at its last load, keyed by suffix; a differing file
     * time triggers a reload.
     */
    private HashMap<String, Long> lastMap=new HashMap<String,Long>();

    /**
     * Time of the last file check per suffix, used to limit how often the file system is
     * consulted.
     */
    private HashMap<String, Long> checkMap=new HashMap<String,Long>();

    /**
     * Template bodies keyed by "key_suffix", e.g. "welcome_en_US".
     */
    private HashMap<String,String> contentMap = new HashMap<String,String>();

    private HashMap<String,String> subjectMap = new HashMap<String,String>();

    /**
     * Captured once when the class loads, so later changes to the JVM default locale do not affect
     * suffixes or file choice.
     */
    static Locale defLocale=Locale.getDefault();

    private String filePath;
    /**
     * 初始化,读取文件内容到内存中去
     */
    public void init(){
        // Only the default locale is loaded eagerly; other locales load on their first lookup.
        File file= this.getContentFile(defLocale);
        if(file.exists()){
            this.load(file,defLocale);
            lastMap.put(getSuffix(defLocale), file.lastModified());
        }else{
            String msg=filePath+" is not exist";
            if (Log.isWarnEnabled()) {
                Log.warn(getClass(), msg);
            } else System.out.println(getClass().getSimpleName() + ">> " + msg);
        }
    }

    /**
     * 获取邮件内容信息
     *
     * @param key 标记
     */
    public String getEmailContent(String key,Locale locale) {
        if(locale==null)locale=defLocale;
        Long lastCheckTime=this.checkMap.get(this.getSuffix(locale));
        // If the interval were 60000 ms, a lookup 30 s after the previous check would use memory
        // even if the file had since changed.
        if(lastCheckTime==null || System.currentTimeMillis()-lastCheckTime>SystemConfig.RELOAD_INTERVAL_TIME){
            // Recorded before the check, so a missing file is not looked for again until the
            // interval passes.
            checkMap.put(getSuffix(locale), System.currentTimeMillis());
            File file = this.getContentFile(locale);
            if(file.exists()){
                Long lastModified = lastMap.get(getSuffix(locale));
                // Any change of modification time, even to an older time, reloads the file; a
                // reload adds and overwrites entries but never removes keys dropped from the file.
                if(lastModified==null || lastModified.longValue()!=file.lastModified()){
                    lastMap.put(getSuffix(locale), file.lastModified());
                    // When the locale's own file is missing, the base file is loaded here under
                    // this locale's suffix, so its text is then served for this locale.
                    this.load(file, locale);
                }
            }
        }
        String newKey = key+"_"+getSuffix(locale);
        String ret=contentMap.get(newKey);
        if(ret==null){
            // getSuffix(null) yields the default suffix: with default en_US, key "welcome" for
            // Locale.FRANCE tries "welcome_fr_FR", then "welcome_en_US".
            newKey = key+"_"+getSuffix(null);
            ret=contentMap.get(newKey);
            if(ret==null) Log.error(MailContentUtil.class,"MailContentUtil getEmailContent:" + key + " or "+newKey + " is not found",NullPointerException.class.getSimpleName());
        }
        // Null when neither key exists; an error is logged but nothing is thrown.
        return ret;
    }

    /**
     * 获取邮件标题
     *
     * @param key 标记
     */
    public String getEmailSubject(String key,Locale locale) {
        // Follows the same reload and fallback steps as getEmailContent, but reads subjectMap.
        if(locale==null)locale=defLocale;
        Long lastCheckTime=this.checkMap.get(this.getSuffix(locale));
        if(lastCheckTime==null || System.currentTimeMillis()-lastCheckTime>SystemConfig.RELOAD_INTERVAL_TIME){
            checkMap.put(getSuffix(locale), System.currentTimeMillis());
            File file = this.getContentFile(locale);
            if(file.exists()){
                Long lastModified = lastMap.get(getSuffix(locale));
                if(lastModified==null || lastModified.longValue()!=file.lastModified()){
                    lastMap.put(getSuffix(locale), file.lastModified());
                    this.load(file, locale);
                }
            }
        }
        String newKey = key+"_"+getSuffix(locale);
        String ret=subjectMap.get(newKey);
        if(ret==null){
            newKey = key+"_"+getSuffix(null);
            ret=subjectMap.get(newKey);
            if(ret==null) Log.error(MailContentUtil.class,"MailContentUtil getEmailSubject:" + key + " or "+newKey + " subject is not found",NullPointerException.class.getSimpleName());
        }
        return ret;
    }

    /**
     * Returns "language" or "language_COUNTRY". A null locale, or one with the default's language
     * and country, yields the default's suffix: Locale.FRANCE gives "fr_FR", Locale.FRENCH gives
     * "fr".
     */
    private String getSuffix(Locale locale){
        String suffix=null;
        if(locale!=null && (!defLocale.getLanguage().equals(locale.getLanguage()) || !defLocale.getCountry().equals(locale.getCountry()))){
            suffix = locale.getLanguage();
            if(locale.getCountry()!=null && !"".equals(locale.getCountry())){
               suffix+="_"+locale.getCountry();
            }
        }else{
           suffix = defLocale.getLanguage();
           if(defLocale.getCountry()!=null && !"".equals(defLocale.getCountry())){
               suffix+="_"+defLocale.getCountry();
           }
        }
        return suffix;
    }

    /**
     * Reads each <mail> element under the root, using its key attribute and the text of its
     * <subject> and <content> children, and stores null for a missing child. The suffix comes from
     * the locale passed, not from the file.
     */
    private void load(File file,Locale locale){
        // 读取文件内容到map里边
        Document doc = XmlUtil.file2Document(file);
        List<?> contents = doc.getRootElement().elements("mail");
        if (contents != null) {
            for (Object obj : contents) {
                Element e = (Element) obj;
                String key = e.attributeValue("key")+"_"+getSuffix(locale);
                String content = e.elementText("content");
                String subject = e.elementText("subject");
                contentMap.put(key, content);
                subjectMap.put(key, subject);
            }
            String msg="initializing path:" + file.getAbsolutePath();
            if (Log.isWarnEnabled()) {
                Log.warn(getClass(), msg);
            } else System.out.println(getClass().getSimpleName() + ">> " + msg + " date:" + DateUtil.getNowTime());
        }
    }

    /**
     * A locale matching the default maps to the base file; any other locale inserts its suffix
     * before ".xml", e.g. "/conf/mail.xml" with Locale.FRANCE becomes "/conf/mail_fr_FR.xml". For
     * non-default locales the path must contain ".xml", otherwise lastIndexOf gives -1 and
     * substring throws.
     */
    private File getContentFile(Locale locale){
        File file=null;
        if(locale==null || defLocale.equals(locale) || (defLocale.getLanguage().equals(locale.getLanguage()) && defLocale.getCountry().equals(locale.getCountry()))){
            file = new File(filePath);
        }else{
            String path = filePath.substring(0, filePath.lastIndexOf(".xml")) + "_" + getSuffix(locale) + ".xml";
            file = new File(path);
        }
        // Falls back to the base file, which may itself be missing; callers check exists() on the
        // result.
        if(!file.exists()){
            Log.error(MailContentUtil.class,"MailContentUtil getContentFile:" + file.getAbsoluteFile() + " is not exists user default...", IOException.class.getSimpleName());
            file = new File(filePath);
        }
        return file;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        // The "classpath:" prefix is replaced by the file path of the classpath root, so
        // "classpath:mail.xml" resolves to mail.xml in that directory.
        if(filePath.startsWith("classpath:"))
            filePath = filePath.replace("classpath:", this.getClass().getResource("/").getPath());
        this.filePath = filePath;
    }

}
