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
		if ((iRet = system.init(sysInfo)) == 200){
			if ((iRet = property.init(sysInfo)) == 200)
				NvrMultilingual.setupLocoleLanguage(sysInfo);
		}
		return iRet;
	}
	
		
	
		

}
