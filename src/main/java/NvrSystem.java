/**
 * Logs in to the recorder's "system" CGI group and records the current user's privilege level.
 * init() runs the base setup and then login(true). Only when the login returns HTTP OK does it
 * query currentuser.privilege. getUserPrivilege() passes this object and parse id 1, which
 * parser() matches to map the returned string onto one of the four privilege constants in
 * UserPrivilege. login() passes no parser, so its reply yields only a return code.
 */
public class NvrSystem extends NvrCgiBaseFunc {
	
	public static final int NVR_USER_PRIVILEGE_USER				= (0);
	public static final int NVR_USER_PRIVILEGE_OPERATOR			= (1);
	public static final int NVR_USER_PRIVILEGE_TOP				= (2);
	public static final int NVR_USER_PRIVILEGE_ADMIN			= (3);
	
	/*
	 * Public
	 * */
	public int UserPrivilege = NVR_USER_PRIVILEGE_USER;
	
	/*
	 * Private
	 * */
	private static final String NVR_SYSTEM_CGI_BASE				= "system";
	private static final String NVR_SYSTEM_CGI_SET				= "system.%s=%s";
	private static final String NVR_SYSTEM_CGI_GET				= "group=system.%s";
	private static final String NVR_SYSTEM_CGI_LOGIN			= "login";
	private static final String NVR_SYSTEM_CGI_USER_PRIVILEGE	= "currentuser.privilege";
	
	private static final int NVR_SYSTEM_PARSE_ID_GET_USER_PRIVILEGE	= (1);
	
	NvrSystem() {}
	
	@Override
	public int parser(String strKey, String strValue, int iUserData) {
		switch(iUserData) {
		case NVR_SYSTEM_PARSE_ID_GET_USER_PRIVILEGE:
			if(strValue.equals(NvrString.STR_IS_ADMIN)) {
				UserPrivilege = NVR_USER_PRIVILEGE_ADMIN; break;
			}
			if(strValue.equals(NvrString.STR_IS_TOP)) {
				UserPrivilege = NVR_USER_PRIVILEGE_TOP; break;
			}
			if(strValue.equals(NvrString.STR_IS_OPERATOR)) {
				UserPrivilege = NVR_USER_PRIVILEGE_OPERATOR; break;
			}
			// Any value other than the admin, top or operator strings falls back to the lowest
			// level.
			UserPrivilege = NVR_USER_PRIVILEGE_USER; break;
		default:
			break;
		}
		// Parsing is never stopped here, whatever the key or parse id.
		return NVR_CGI_PARSER_CONTINUE;
	}
	
	@Override
	public int init(NvrGlobal sysInfo) {
		// Stays at the create error when initBaseObject fails; otherwise it holds login's code,
		// then the privilege query's.
		int	iRet = NvrRetCode.NVR_RET_ERROR_CREATE;
		/* init base object */
		if(initBaseObject(sysInfo)) {
			/* login */
			iRet = login(true);
			if(iRet == NvrRetCode.HTTP_RET_CODE_OK) {
				iRet = getUserPrivilege();
			}
		}
		return iRet;
	}
	
	int login(boolean fLogin) {
		return NvrCgiAct.send(
				null, 
				m_hHttp, 
				mergeSetCgi(
						NVR_SYSTEM_CGI_BASE,
						NVR_SYSTEM_CGI_LOGIN,
						(fLogin ? NvrString.STR_TRUE : NvrString.STR_FALSE)
						));
	}
	
	int getUserPrivilege() {
		return NvrCgiAct.send(
				this,
				m_hHttp,
				mergeGetCgi(
						NVR_SYSTEM_CGI_BASE,
						NVR_SYSTEM_CGI_USER_PRIVILEGE
						),
				NVR_SYSTEM_PARSE_ID_GET_USER_PRIVILEGE
				);
	}
}
