/*
 * Holds one file's id, key, local name, display name, duration, type and usage, and can be built
 * from a small XML snippet by parse. fileType selects which FileUtil naming method turns fileId
 * into a cached file name, and localName can be cut back to an id. Only fileId and fileKey come
 * from the XML; the other fields are set through the setters.
 */
package com.dravivan.basePro.module.file;

import android.text.TextUtils;

import com.lanmenix.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文件封装类
 * 
 */
public class FileParam implements Serializable {

	private static final long serialVersionUID = -7160797425439510893L;
	private String fileId;
	private String fileKey;
	private String localName;
	private String fileName;
	private int duration;
    /**
     * Type code read by the naming methods: 1, 2 and 3 pick the photo, audio and video names; any
     * other value counts as text in getFolderFileName but gives no name in getFileNameByFileId.
     */
    private int fileType;
    private int usage;

	/**
	 * Returns null for null or empty content or on a parser or read error. Each s start tag
	 * creates a fresh object, so with repeated s elements only the last one's f and k values are
	 * returned. f and k read their text with nextText, which leaves the parser on their end tag
	 * before next() moves on.
	 */
	public static FileParam parse(String content) {
		FileParam param = null;

		if (TextUtils.isEmpty(content)) {
			return param;
		}
		ByteArrayInputStream is = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			is = new ByteArrayInputStream(content.getBytes());
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("s".equals(nodeName)) {
						param = new FileParam();
					} else if ("f".equals(nodeName)) {
						param.setFileId(parser.nextText());
					} else if ("k".equals(nodeName)) {
						param.setFileKey(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			param = null;
		} catch (IOException e) {
			e.printStackTrace();
			param = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return param;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }
    
    public String getFolderFileName(){
    	String path;
		switch (this.fileType) {
		case 1:// 图片
			path=FileUtil.getPhotoName(this.getFileId());
			break;
		case 2:// 音频
			path=FileUtil.getAudioName(this.getFileId());
			break;
		case 3:// 视频
			path=FileUtil.getVideoName(this.getFileId());
			break;
		default:
			path=FileUtil.getTxtName(this.getFileId());
			break;
		}
		return path;
    }
    
    /**
     * 根据本地缓存文件全名称截取文件id
     *
     * @return
     */
    public String getFileIdByLocalName(){
    	// Keeps the text after the last slash and before the last dot, so "cache/photo/123.jpg"
    	// gives "123". localName must be set and its last segment must contain a dot, or
    	// lastIndexOf returns -1 and substring throws.
    	String [] s = this.localName.split("/");
    	String str=s[s.length-1];
    	int index = str.lastIndexOf(".");
        str = str.substring(0,index);
    	return str;
    }
    
    /**
     * 根据文件id获取本地缓存文件名称
     *
     * @return
     */
    public  String getFileNameByFileId() {
		// Starts empty, so fileType values other than 1, 2 and 3 return an empty string rather
		// than the text name that getFolderFileName uses.
		String path="";
		if (this.fileType==2) {// 音频
			path = FileUtil.getAudioName(this.fileId);
		}else if(this.fileType==3){// 视频
			path = FileUtil.getVideoName(this.fileId);
		}else if(this.fileType==1){// 图片
			path = FileUtil.getPhotoName(this.fileId);
		}   
		return path;
	}

	@Override
	public String toString() {
		return "FileParam [fileId=" + fileId + ", fileKey=" + fileKey
				+ ", localName=" + localName + ", fileName=" + fileName
				+ ", duration=" + duration + ", fileType=" + fileType
				+ ", usage=" + usage + "]";
	}
	
	
}
