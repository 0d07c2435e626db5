/*
 * Admin message that holds an arbitrary content object and renders itself as a tag named by its
 * type. Inside it go the processor, then the client id and content only when they are non-null,
 * each written through its string form.
 */
package cn.com.brivotia.netsign.base;

public class AdminMessage extends AbstractMessage {

	
	private Object content = null;

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public String getString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + this.getType() + ">");
		sb.append("<processor>" + this.getProcessor() + "</processor>");
		if(this.getClientId()!=null){
			sb.append("<client-id>" + this.getClientId() + "</client-id>");
		}
		if (content != null) {
			sb.append("<content>" + this.getContent() + "</content>");
		}
		sb.append("</" + this.getType() + ">");
		return sb.toString();
	}
}
