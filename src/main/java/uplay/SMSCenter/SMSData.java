package uplay.SMSCenter;

import java.util.Date;

/**
 * Holds a single SMS row. The -1 ids are defaults that remain until set.
 */
public class SMSData {
	/**
	 * Класс для хранения SMS данных
	 * */
	public Date date = null;
    public String type = "SMS-Сообщение";
    public int locked = 0;
    public String status = "-1";
    
    public String Address = "";
    public String Person = "";
    public String PersonName = "";
    /**
     * This is separate from the Date-typed date field above, and the two are not synchronised
     * here.
     */
    public String Date = "";
    public String Protocol = "";
    public String Read = "";
    public String Type = "";
    private String Subject="";
    private String Body="";
    public long Contact_id = -1;
    public long _id = -1;
    public long thread_id = -1;
    
    /**
     * Геттер для темы
     * @return Тема сообщения
     */
    public String getSubject() {
    	return Subject;
	}
    
    /**
     * Сеттер для темы
     * @param subject Заголовок темы
     */
    public void setSubject(String subject) {
    	this.Subject = subject;
	}
    
    /**
     * Геттер для текста
     * @return Текст сообщения
     */
    public String getBody() {
    	return Body;
	}
    
    /**
     * Сеттер для текста
     * @param body Текст сообщения
     */
    public void setBody(String body) {
    	this.Body = body;
	}

}
