/**
 * Holds NVR connection settings and its system and property objects; initNvr runs system init,
 * then property init, then locale setup, stopping at the first non-OK code.
 */
public class NvrInterface {
	String strHost;
	int iPort;
	String strSecurity;
	
	NvrProperty property;
	NvrSystem system;
	
	NvrInterface(){
		strHost = null;
		iPort = -1;
		strSecurity = null;
		property = new NvrProperty();
		system = new NvrSystem();
	}
	
	int initNvr(NvrGlobal sysInfo)
	{
		int iRet;
		if ((iRet = system.init(sysInfo)) == NvrRetCode.HTTP_RET_CODE_OK){
			if ((iRet = property.init(sysInfo)) == NvrRetCode.HTTP_RET_CODE_OK)
				NvrMultilingual.setupLocaleLanguage(sysInfo);
		}
		return iRet;
	}
	
		
	
		

}
