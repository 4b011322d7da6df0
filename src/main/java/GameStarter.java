/*
 * Builds the service code from a fixed prefix plus three numbers read from a bundled resource,
 * between setting defaults and calling configure. start runs these steps in order, and a missing
 * or unreadable resource stops start with an Error.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class GameStarter extends SmsTexts {
	public static String homeUrl = "http://games.example/d.jsp?d=18910";
	public static void start(MIDlet midlet) {
		initDefaults();
		buildMessages();
		configure(2, 1, 2);
	}
	/**
	 * 读取配置文件w.w
	 */
	private static String readConfig(){
		String strGameInfoTemp = null; 
		
		InputStream is = "".getClass().getResourceAsStream("/w.w");    //调用读取流
		DataInputStream dis = new DataInputStream(is);
		if (is != null) {               //判断读取流是否为空
			
			// Reads three big-endian ints and joins them with letters, so 7, 12 and 3 give
			// G7W12PS3; the result stays null if the resource is absent or a read fails.
			try {
				String GName = String.valueOf(dis.readInt());
				String GWWCode = String.valueOf(dis.readInt());
				String GPSCode = String.valueOf(dis.readInt());
			
				strGameInfoTemp = 'G'+GName+'W'+GWWCode+'P'+'S'+GPSCode;
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				
				try {
					dis.close();
					dis = null;
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		
		
		}
		return strGameInfoTemp;
	}
	private static void buildMessages() {
		String service = "J 236";
		String tmp = readConfig();   
		if (tmp!=null) {
			serviceCode = service + tmp;
		} else {
			// Without the config numbers no service code can be built, so start fails here.
			throw new Error("strGameInfoTemp=null");
		}
		
	}
	

}
