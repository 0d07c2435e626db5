/*
 * A background thread checks nohup.out in the working directory once an hour. Past 100 MiB, it
 * copies the file to a timestamped name, empties the original, zips the copy with GZipUtil, and
 * deletes the copy only once zipping succeeded; start launches it.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.base.processors.util.GZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

public class CheckNohup implements Runnable {
	
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	private Thread t;
	
	public void start(){
		t=new Thread(this);
		t.setName("ClearNohup-Thread");
		t.start();
	}

	public void run() {
		while(true){
			File f=new File("nohup.out");
			// 100*1024*1024 is 104,857,600 bytes; a missing file has length 0 and is skipped.
			if(f.length()>100*1024*1024){
				String tmpFileName="nohup."+sdf.format(Utils.getNow())+".out";
				File tmpf=new File(tmpFileName);
				FileInputStream in=null;
				boolean isok=false;
				try{
					// Files.copy fails if the timestamped file already exists, and the original is
					// then left unemptied.
					Files.copy(f.toPath(), tmpf.toPath());
					new FileOutputStream(f).close();
					in=new FileInputStream(tmpf);
					GZipUtil.zip2File(in, tmpFileName+".zip");
					isok=true;
				}catch(Exception e){
					
				}finally{
					try{if(in!=null) in.close();}catch(Exception ee){}
				}
				// The copy is deleted only after zipping succeeded, so a failed zip leaves
				// the raw file.
				if(isok){
					try{
						tmpf.delete();
					}catch(Exception e){
						
					}
				}
			}
			try{Thread.sleep(3600000);}catch(Exception e){}
		}
	}
	
}
