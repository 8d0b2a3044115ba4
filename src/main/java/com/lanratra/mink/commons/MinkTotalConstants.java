package com.lanratra.mink.commons;

/**
 * 미크 시스템에서 공통으로 사용되는 상수들을 정의한다.
 */
public interface MinkTotalConstants {
	
	/** 서버이름과 버전 **/
	String SERVER_NAME = "MiAPS Enterprise Server";
	/**
	 * Interface fields are implicitly public static final. Constant Strings and primitives here
	 * are inlined into callers at compile time, so changing a value means recompiling the classes
	 * that use it.
	 */
	String SERVER_VERSION = "5.0.0";
	
	/** Mink System 배포 위치 */
	String MINK_HOME = System.getProperty("mink.home", "/mink");
	
	/** Mink Server Running Mode */
	String MINK_RUNMODE = System.getProperty("mink.runmode", null);

	/** 단말 상태 값 */
	String DEVICE_ST_ACTIVE = "Y";
	/**
	 * These equal YN_YES and YN_NO, so a device status compared against either pair gives the same
	 * result.
	 */
	String DEVICE_ST_SUSPENDED = "N";
	String DEVICE_ST_DISUSED = "D";

	/** 공통 Y or N */
	String YN_YES = "Y";
	String YN_NO = "N";

	/** CRETE-UPDATE-DELETE 상태값 */
	String CRUD_WORK_C = "C";
	String CRUD_WORK_U = "U";
	/**
	 * "D" is also DEVICE_ST_DISUSED and PUSH_DATA_ST_DELETED, so a stored "D" means something only
	 * in the context of its field.
	 */
	String CRUD_WORK_D = "D";

	/** ROLL : 001001(관리자), 001002(일반사용자) SysConfig 테이블 참조 */
	String ADMIN = "001001";
	String USER = "001002";

	/** STATUS : 002001(사용), 002002(미사용) */
	String STATUS_USE = "002001";
	String STATUS_UNUSE = "002002";

	/** PLATFORM : 2000013(IOS), 2000012(ANDROID) SysConfig 테이블 참조, 2000023(IOS App Table),
	 *  2000022(ANDROID App Table), 2000014(Web) */
	String PLATFORM_WEB = "2000014";
	/**
	 * Each table code differs from its platform code only in the tens digit, for example 2000013
	 * and 2000023.
	 */
	String PLATFORM_IOS = "2000013";
	String PLATFORM_IOS_TBL = "2000023";
	String PLATFORM_ANDROID = "2000012";
	String PLATFORM_ANDROID_TBL = "2000022";

	/** 게시판 MenuId */
	String boardMenuId = "060000";

	/** Application 등록 상태 */
	String APP_REG_ST = "9";

	/** Push Data Statue 상태값 */
	String PUSH_DATA_ST_NEW = "N";
	String PUSH_DATA_ST_DELETED = "D";
	String PUSH_DATA_ST_TARGETED = "T";
	String PUSH_DATA_ST_SENT = "S";

	/** PUSH LICENSE */
	String PUSH_LICENSE = "premium";

	/** Request POST TYPE definition **/
	String REQUEST_POST = "POST";

	/** Default Board Id */
	long DEFAULT_BOARD_ID = 0L;

	/**
	 * CONFIG_DIRECTORY : mink-config.properties의 위치
	 * <p>
	 * CONFIG_FILE_NAME_PREFIX : config파일명 앞에 prefix
	 */
	String CONFIG_DIRECTORY = "/conf";
	String CONFIG_FILE_NAME_PREFIX = "mink-config";
	String CONFIG_DEFAULT_VALUE = "[default]";

	/** Log4j용 Log Config 설정 파일 Uri */
	String LOG4J_CONFIG_FILE = "log4j.config.file";

	/** Encoding Setting */
	String DEFAULT_ENCODING = "default.encoding";

	/** DB configuration keys */
	String DEFAULT_DB_ID = "mink.db.id";
	/**
	 * These are configuration key names, not the configured values.
	 */
	String DEVICE_LOG_DB_ID = "mink.devicelog.db.id";
	/**
	 * 외부 DB 접속을 위한 Key
	 */
	String DEFAULT_DB_TYPE = "mink.db.type";
	String DEFAULT_DB_VERSION = "mink.db.version";
	
	/** External Document Server 관련 설정값 */
	String DOCUMENT_SERVER_DOMAIN = "document.server.domain";
	String DOCUMENT_SERVER_PORT = "document.server.port";
	String DOCUMENT_SERVER_TIMEOUT = "document.server.timeout";

	/** 내장 JSP 경로 */
	String SERVLET_CONTEXT_PATH = "servlet.context.path.default";

	/** 외부 CONTENT 경로 */
	String CONTENT_PROVIDER_SERVER = "content.provider.server.default";

	/** 내장 SERVLET URL PATH */
	String SERVLET_PATH = "servlet.path.default";

	/** File Upload 시 사용될 임시 디렉토리 */
	String FILE_UPLOAD_TEMP_DIR = "file.upload.temp.dir";
	
	/** Resource Locale 설정*/
	String RESOURCE_LOCALE = "resource.locale";

	/** Miaps configuration default value */
	String MIAPS_DEFAULT_AUTO_COMMIT = "miaps.default.auto.commit";
	String MIAPS_DEFAULT_TARGET = "miaps.default.target";
	String MIAPS_DEFAULT_METHODNAME = "miaps.default.methodname";

	/** MiAPS TEST DEVICE 정보 **/
	String MIAPS_TEST_DEVICE_ID = "miaps.test.device.id";
	String MIAPS_TEST_USER_ID = "miaps.test.user.id";
	String MIAPS_TEST_PASSWORD = "miaps.test.password";
	String MIAPS_AGENT_URL_ENCODING = "miaps.agent.url.encoding";
	String MIAPS_AGENT_URL_METHOD = "miaps.agent.url.method";

	/** MiAPS Unit mode constant */
	String MIAPS_UNIT_NAME_EXECUTE = "execute";
	String MIAPS_UNIT_NAME_SELECT = "select";
	String MIAPS_UNIT_NAME_RUN_CLASS = "runclass";

	/** MiAPS Unit Parameter name constant */
	String MIAPS_PARAM_AGENTURL = "agenturl";
	String MIAPS_PARAM_CLASSNAME = "classname";
	String MIAPS_PARAM_METHODNAME = "methodname";
	String MIAPS_PARAM_PARAMS = "params";
	String MIAPS_PARAM_CONNECTORID = "connectorid";

	/** MiAPS Unit Connector ID constant */
	String MIAPS_EMAIL_CLASSID = "emailService";
	String MIAPS_MIAPS_CLASSID = "miapsService";

	/** MiAPS Result Data Separator */
	char MIAPS_FIELD_SEPARATOR = 8;
	/**
	 * Field and record separators must differ, or split data cannot be told apart.
	 */
	char MIAPS_RECORD_SEPARATOR = 12;

	/** Special characters */
	char FS = 8;
	/**
	 * Same values as MIAPS_FIELD_SEPARATOR and MIAPS_RECORD_SEPARATOR but declared separately, so
	 * changing one pair does not change the other.
	 */
	char RS = 12;

	/** Data Handling 시 버퍼 사이즈 */
	int DEFAULT_BUFFER_SIZE = 4096;

	/** Header content encoding */
	String HEADER_CONTENT_ENCODING = "Content-Encoding";

	/** 압축 타입 구분 */
	String COMPRESSION_TYPE_GZIP = "gzip";
	/**
	 * Only "gzip" and "deflate" are standard HTTP content-coding names. The rest are matched only
	 * as these exact strings.
	 */
	String COMPRESSION_TYPE_DEFLATE = "deflate";
	String COMPRESSION_TYPE_DEFLATE_DES3 = "defdes";
	String COMPRESSION_TYPE_PLAIN_ENC = "plain/encrypted";
	String COMPRESSION_TYPE_ENC_DEFLATE = "def/encrypted";
	String COMPRESSION_TYPE_DEFLATE_AES = "defaes";
	String COMPRESSION_TYPE_DEFLATE_AES256 = "defaes256";
	String COMPRESSION_TYPE_DEFLATE_AES128 = "defaes128";
	String COMPRESSION_TYPE_DEFLATE_ARIA256 = "defaria256";
	String COMPRESSION_TYPE_DEFLATE_ARIA192 = "defaria192";
	String COMPRESSION_TYPE_DEFLATE_ARIA128 = "defaria128";
	String COMPRESSION_TYPE_DEFLATE_SEED = "defseed";
	String COMPRESSION_TYPE_XECURE = "defxecure";

	/** Encoding session ID */
	String ENCODING_SESSION_ID = "Encoding-Session-Id";

	/** password encryption key */
	String PASSWORD_ENCRYPTION = "password.encryption.key";

	/** 압축해제를 위한 real content length **/
	String HEADER_UNCOMPRESSED_CONTENT_LENGTH = "Uncompressed-Content-Length";

	/** accept encoding. gzip시 브라우저에서 지원하여 주어야 함 */
	String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

	/** Mink client type seperation */
	String CLIENT_TYPE_KEY = "Mink-Client-Type";
	String CLIENT_TYPE_MIAPS = "miaps";
	String CLIENT_TYPE_MIAPS_IDE = "miaps-ide";
	String CLIENT_TYPE_HYBRID = "hybrid";

	/** Multi Part Data의 Boundary */
	String MINK_ATTACHMENT_BOUNDARY_KEY = "Mink-Attachment-Boundary";
	String MINK_ATTACHMENT_BOUNDARY_DEFAULT = "Mink-Attachment";

	/** Exception code (100) */
	int MINK_E = -100;
	/**
	 * Codes count down from MINK_E, so this is -101 and NOTFOUNDDEVICEID is -109.
	 */
	int MINK_E_MINKENG_INITIALIZE = MINK_E -1;
	int MINK_E_MINKENG_EXECUTE = MINK_E -2;
	int MINK_E_MINKENG_CHECKVERSION = MINK_E -3;
	int MINK_E_MINKENG_NONCLASSID = MINK_E -4;
	int MINK_E_MINKENG_NONCMD = MINK_E -5;
	int MINK_E_MINKENG_EXECUTEMOUDLE = MINK_E -6;
	int MINK_E_MINKENG_NOTFOUNDCLASSID = MINK_E -7;						// Client에서 요청하는 CLASS_ID가 실제 없는 경우
	int MINK_E_MINKENG_NOTFOUNDUSERID = MINK_E -8;						
	int MINK_E_MINKENG_NOTFOUNDDEVICEID = MINK_E -9;						
	/** Exception code (200) */
	int MINK_E_DBMODULE = MINK_E -100;
	/**
	 * MINK_E -108 is -208. This block runs from -200 to -221 and must stay above the auth block at
	 * -300.
	 */
	int MINK_E_DBMODULE_NOTFOUNDUNIT = MINK_E -108;
	int MINK_E_DBMODULE_SYSTEM = MINK_E -109;
	int MINK_E_DBMODULE_OTHERS = MINK_E -110;
	int MINK_E_DBMODULE_NOTCOSECONN = MINK_E -111;
	int MINK_E_DBRUNNABLE_NOTMODE = MINK_E -112;
	int MINK_E_DBRUNNABLE_NOTTYPE = MINK_E -113;
	int MINK_E_DBRUNNABLE_NOTRESULT = MINK_E -114;
	int MINK_E_DBRUN_INVALIDEFORMAT = MINK_E -115;
	int MINK_E_DBRUN_SQLEXECUTE = MINK_E -116;
	int MINK_E_DBRUN_EXECUTE = MINK_E -117;
	int MINK_E_MODULERUNNABLE_NONTYPE = MINK_E -118;
	int MINK_E_CONVERTOR_UNKONWN = MINK_E -119;
	int MINK_E_DBFACTORY_NONTARGET = MINK_E -120;
	/**
	 * -221, the last code in the -2xx block.
	 */
	int MODULE_INVALID_IN_DATA = MINK_E - 121;
	/** Exception code (300) */
	int MODULE_AUTH = MINK_E -200;
	/** 인증 실패. DB 정보등 */
	int MODULE_AUTH_FAILURE = MINK_E -201;					
	/** 단말 DB에 존재하지 않는 UserId */
	int MODULE_AUTH_UNKNOWN_USER = MINK_E -202;
	/** 중지된 단말 - 미사용중지, 갱신인증 실패 단말 */
	int MODULE_AUTH_SUSPENDED_DEVICE = MINK_E -203;
	/** 
	 * 사용금지된 단말 - 미사용 금지,  
	 * 1: New 단말 연결 시 
	 * 2: 갱신 안한 기존 등록 단말 
	 * 두가지 능우 모두에서 사용
	 */
	int MODULE_AUTH_DISUSED_DEVICE = MINK_E -204;											
	/** 단말등록 최대 라이선스 초과 */
	int MODULE_AUTH_DEVICE_COUNT_LIMIT = MINK_E -205;	
	/** APK CERT 정보가 인증시 전달된 값과 DB의 값이 다른 경우 */
	int MODULE_AUTH_INVALID_APKCERTINFO = MINK_E -206;
	/** 
	 * VPN 인증에서 현재 사용되는 VPN 계정이 로컬 미크에서 단말 및 사용자에게 
	 * 매핑되어 있지 않아 발생하는 문제
	 */
	int MODULE_AUTH_UNKNOWN_VPNUSER = MODULE_AUTH_DEVICE_COUNT_LIMIT;
	/** 지원하지 않는 라이선스 */
	int MODULE_AUTH_NA_LICENSE = MODULE_AUTH_INVALID_APKCERTINFO;					
	/** 인증번호 SMS에 대한 별도의 처리 필요할 때 */
	int MODULE_AUTH_NEEDED_SMS = MINK_E -210;
	/** SMS 인증번호 오류 */
	int MODULE_AUTH_INVALID_SMS = MINK_E -211;
	/** USERINFO 테이블에 사용자 전화번호가 입력되지 않는 경우 */
	int MODULE_AUTH_NO_USER_PHONENO = MINK_E -212;
	/** SMS 인증번호 발송 시 간격에 의해 요청을 거절하는 경우 */
	int MODULE_AUTH_EXCEED_SMS_INTERVAL = MINK_E -213;		
	/** 개인정보 동의 요청 */
	int MODULE_AUTH_PINFO_AGREE = MINK_E -214;							
	/** MIAPS Error */
	
	int MIAPS_ERROR = MINK_E -400;
	/** MiAPS CLASS 실행시 RESULT_TYPE 이 없을 경우 */
	int MIAPS_INVALID_RESULT_TYPE = MINK_E -401;
	/** MiAPS CLASS 실행시 UNIT_MODE가 없을 경우 */
	int MIAPS_INVALID_UNIT_MODE = MINK_E -402;
	/** MiAPS CLASS 실행시 CLASSNAME 이 없을 경우 */
	int MIAPS_INVALID_CLASSNAME = MINK_E -403;
	/** MiAPS CLASS 실행시 MethodName 이 없을 경우 */
	int MIAPS_INVALID_METHODNAME = MINK_E -404;
	/** MiAPS CLASS 로드 error */
	int MIAPS_ERROR_LOAD_CLASS = MINK_E -405;
	/** MiAPS Method 로드 error */
	int MIAPS_ERROR_LOAD_METHOD = MINK_E -406;
	/** MiAPS Method 실행 error */
	int MIAPS_ERROR_EXECUTE_METHOD = MINK_E -407;
	/** MiAPS Resultset convert error */
	int MIAPS_ERROR_CONVERT_RESULTSET = MINK_E -408;
	/** Agent URL 실행 error */
	int MIAPS_ERROR_RUN_AGENTURL = MINK_E -409;

	/** Email System error */
	int MINK_EMAIL = MINK_E - 300;
	/**
	 * MINK_EMAIL is -400, so these run from -401 to -410.
	 */
	int MINK_EMAIL_DUPLICATE_FOLDER = MINK_EMAIL - 1;
	int MINK_EMAIL_INVALID_USER_ACCOUNT = MINK_EMAIL - 2;
	int MINK_EMAIL_INVALID_PROTOCOL = MINK_EMAIL - 3;
	int MINK_EMAIL_NO_SERVER_INIT = MINK_EMAIL - 4;
	int MINK_EMAIL_CONNECT_FAIL = MINK_EMAIL - 5;
	int MINK_EMAIL_INVALID_UIDVALIDITY = MINK_EMAIL - 6;
	int MINK_EMAIL_NOT_READ_FROM_FOLDER = MINK_EMAIL - 7;
	int MINK_EMAIL_INVALID_UID = MINK_EMAIL - 8;
	int MINK_EMAIL_INVALID_PARAMETER = MINK_EMAIL - 9;
	int MINK_EMAIL_NO_ORIGINAL_MESSAGE = MINK_EMAIL - 10;
	/**
	 * -499 keeps it inside the email block, just above MIAPS_ERROR at -500.
	 */
	int MINK_EMAIL_GENERAL_ERROR = MINK_EMAIL - 99;

	/** External Connector error */
	int MIAPS_CONNECTOR_ERROR = MINK_E - 500;
	/**
	 * MIAPS_CONNECTOR_ERROR is -600, so these run from -601 to -605.
	 */
	int MIAPS_CONNECTOR_ENVIRONMENT_ERROR = MIAPS_CONNECTOR_ERROR - 1;
	int MIAPS_CONNECTOR_LOAD_ERROR = MIAPS_CONNECTOR_ERROR - 2;
	int MIAPS_CONNECTOR_EXECUTE_ERROR = MIAPS_CONNECTOR_ERROR - 3;
	int MIAPS_CONNECTOR_PARAM_NOT_NULLABLE = MIAPS_CONNECTOR_ERROR - 4;
	int MIAPS_CONNECTOR_PARAMETER_ERROR = MIAPS_CONNECTOR_ERROR - 5;
	/**
	 * -610, written from MINK_E rather than MIAPS_CONNECTOR_ERROR but inside the same -6xx block.
	 */
	int MIAPS_CONNECTOR_DB_ERROR = MINK_E - 510;

	/** Exception code (999) */
	/** Unknown exception code */
	int MINK_ERROR_GENERAL_UNKNOWN = MINK_E -899;

	/** Client & DBMS Type code */
	String ORACLE = "oracle";
	String MYSQL = "mysql";
	String MSSQL = "mssql";
	String DB2 = "db2";
	String POSTGRES = "postgres";
	String TIBERO = "tibero";
	
	/** JDBC Type code */
	String MSSQL_VERSION_2008 = "2008";
	String MSSQL_VERSION_2012 = "2012";
	

	/**
	 * 미분류 그룹의 ID, FK와 연계된 테이블들에 대한 하위 위임 처리를 위한 코드 EXM_CLASSINFO, 테이블
	 */
	String UNCLASSIFIED_GROUP = "unclassified";
	
	/** 접근권한이 없는 Group Role의 가장 하단 부서 */
	String CORPORATION_GROUP = "0";	
	
	/** Corporation Root Code */
	String ROOT = "0";
	/**
	 * ROOT has the same value as CORPORATION_GROUP. ROOT_NM is reused as CORPORATION_NAME.
	 */
	String ROOT_NM = "root";
	
	/** Page Size */
	int PAGE_SIZE_2DEPTH = 10;
	
	/** Target List */
	String[] TARGET_TP_LIST = {"UG", "UN", "UD", "DD"};
	
	/**
	 * A regex, not a literal. The class [$] and the escaped braces make it match the literal text
	 * ${URLLink}, as replaceAll and similar calls require.
	 */
	String IOS_FILEDOWN_REPLACE_URL = "[$]\\{URLLink\\}";
	
	/**
	 * The board id is appended directly after "boardId=", so DEFAULT_BOARD_ID gives
	 * "...boardId=0".
	 */
	String boardDataUrl = "/asvc/board/boardDataListView.miaps?type=GET&boardId=";
	
	/** Hybrid Resource zip Name */
	String HYBRID_RES_ZIP_NM = "miapsresource.zip";
}
