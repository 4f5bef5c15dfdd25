/*
 * Keeps a process-wide registry of custom file systems in the map from
 * FileSystem.getFileProtocolMap, keyed by uri + rootPath, and answers lookups by path for their
 * credentials, protocol and display data. Every addCustomFileSystemInfo overload ends in the
 * synchronized eight-argument version, which normalises the arguments, stores the entry and
 * records its protocol. The lookups lock the map itself while they scan it. For each entry a
 * lookup builds a target (uri + rootPath passed through HttpUtils.splitURIAndUserInfo) and
 * compares the given path with it. An exact match, with or without a trailing slash, stops the
 * scan, while a prefix match is remembered and the scan goes on.
 */
package com.tf.io.custom;

import com.tf.io.HttpUtils;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

/**
 * 다른 모듈에서 가진 file system을  XFile이나 XDirectory에서 사용하기 위해서 
 * 정보를 넣는 service
 *
 */
public class CustomFileSystemInfo {
	
	/**
	 * Boolean.getBoolean is true only when the property holds "true" in any case; when set, each
	 * registration and removal is printed to standard error and split failures print their stack
	 * traces.
	 */
	private static boolean verbose = Boolean.getBoolean("tfo.common.filesystem.info");
	
	/**
	 * Instances made through addCustomFileSystemInfo hold no null strings, but setPassword and
	 * setUsername can later store null in a registered entry.
	 */
	String uri; 
    String rootPath; 
    String username;
    String password;
    String realProtocol;// realProtocol을 이미 가지고 있는 data에서 가져옴
    String rootDisplayName; // root display name
    boolean isShowFileDialog;
    String userAdditionalData = "";
    
    /**
     * Defaults to showing the file dialog and to empty additional data, unlike the public four-
     * and five-argument factories, which turn the dialog off.
     */
    private CustomFileSystemInfo(String uri, String rootPath, String username, String password, String realProtocol, String rootDisplayName) {
        this(uri, rootPath, username, password, realProtocol, rootDisplayName, true, "");
    }

    private CustomFileSystemInfo(String uri, String rootPath, String username, String password, String realProtocol, String rootDisplayName, boolean isShowFileDialog, String userAdditionalData) {
        
        this.uri = uri;
        this.rootPath = rootPath;
        this.username = username;
        this.password = password;
        this.realProtocol = realProtocol;
        this.rootDisplayName = rootDisplayName;
        this.isShowFileDialog = isShowFileDialog;
        this.userAdditionalData = userAdditionalData;
    }
    
    /**
     * FileSystem이 추가되고, reale protocol을가지고 있는 경우.
     */
    public static CustomFileSystemInfo addCustomFileSystemInfo(
		    String uri, 
		    String username, 
		    String password, 
		    String realProtocol)
    {
    	// Registers with empty rootPath and rootDisplayName and with the file dialog off, so the
    	// map key is the uri alone.
    	return addCustomFileSystemInfo(uri, "", username, password, realProtocol, "", false, "");
    }
    
    /**
     * 실제 uri, root path 값을 구분할 수 있는 경우.
     */
    public static CustomFileSystemInfo addCustomFileSystemInfo(
		    String uri, 
		    String rootPath,
		    String username, 
		    String password, 
		    String realProtocol) {
    	// Same defaults as the four-argument form, but the given rootPath becomes part of the map
    	// key.
    	return addCustomFileSystemInfo(uri, rootPath, username, password, realProtocol, "", false, "");
    }
    
    /**
     * FileSystem이 추가되고, 파일트리에 표시될 display이름, realProtocol을 가지고 있는 경우.
     */
    public static CustomFileSystemInfo addCustomFileSystemInfo(
		    String uri, 
		    String rootPath,
		    String username, 
		    String password, 
		    String realProtocol, 
		    String rootDisplayName)
    {
    	// Of the shorter overloads, only this one turns the file dialog on.
    	return addCustomFileSystemInfo(uri, rootPath, username, password, realProtocol, rootDisplayName, true, "");
    }
    
    /**
     * FileSystem이 추가되고, Root Path, 파일트리에 표시될 display이름, realProtocol을 가지고 있는 경우.
     * 
     * @param isShowFileDialog 파일 선택시 FileChooser Dialog를 보여줄 것인지에 대한 여부
     */
    public static synchronized CustomFileSystemInfo addCustomFileSystemInfo(
            String uri, 
            String rootPath,
            String username, 
            String password, 
            String realProtocol, 
            String rootDisplayName,
            boolean isShowFileDialog,
            String userAdditionalData)
    {
        // Replacing nulls with "" keeps the concatenated key and the lookup targets free of the
        // text "null" and lets the lookup methods call the getters without null checks.
        uri = (uri == null) ? "" : uri;
        rootPath = (rootPath == null) ? "" : rootPath;
        username = (username == null) ? "" : username;
        password = (password == null) ? "" : password;
        realProtocol = (realProtocol == null) ? "" : realProtocol;
        rootDisplayName = (rootDisplayName == null) ? "" : rootDisplayName;
        userAdditionalData = (userAdditionalData == null) ? "" : userAdditionalData;
        
        
        CustomFileSystemInfo duplicated = FileSystem.getFileProtocolMap().get(uri + rootPath);
        
        CustomFileSystemInfo result = new CustomFileSystemInfo(uri, rootPath, username, password, realProtocol, rootDisplayName, isShowFileDialog, userAdditionalData);
        // A:\\B:\\   ==>  XFileSystem( In TFI) <==CustomFileSystemInfo( In CommonUtil)==> CublaseFileObject(In CDM)
        // == An uri is A:\\, So an getrootPath return B:\
        // == An external file is A:\\B:\test.d
        // 1.  A:\\B:\test.d에서 결정되는 FileSystemUri는 A:\\B:\; 
        // 2.  uri  "A:\\B:\\"에 대해서 CustomFileSystem을 매칭시키려면,   Map 조회가 필요.
        // 3. 그 때, XUtilities에서는 Uri associatePath로 A:\\B:\test.d를 가지고 있다.
        // ==> uri A:\\B:\
        // ==> root Path( C:\\ )
    	FileSystem.getFileProtocolMap().put(uri + rootPath, result);
    	// The protocol type map uses the protocol as both key and value, so it acts as a set of
    	// the protocols seen; an empty realProtocol is recorded as "".
    	FileSystem.getFileProtocolTypeMap().put(realProtocol, realProtocol);
   
    	if(verbose){
    	    // toString masks a non-empty password, so this log line shows only whether a password
    	    // was given.
    	    System.err.println(result);
    	}
    	
        return result;
    }
    
    /**
     * path에 해당하는 CustomFileSystemInfo를 리턴한다.
     * path에 해당하는 filesystem이 없으면 null을 리턴한다.
     * 
     * 실제는 realProtocol 만 조회해서 리턴하는 것이 가능하다.
     * 하지만, 약간의 성능저하가 있을 수 있으므로 호출하는 곳에서 workbook전체에 대해서
     * 한 번 호출해서 결과를 들고 있으면서 사용하는 것을 권장한다.
     * 
     * remote file system의 경우 일반적인 File이 가지고 있는 모든 것(파일이건 디렉토리건)
     * 의 uri representation은 같음
     * 그러나 calc address C:\C100  doc1.sxc file를 매칭시키기 위한 방법으로는 조금 부족한 면이 있음.
     */
    public static CustomFileSystemInfo getCustomFileSystemInfo(String path) {
        // Returns null when no entry matches. An entry whose target cannot be split is skipped and
        // the scan goes on, whereas the String lookups below stop at such an entry and return "".
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
            Iterator iter = fileProtocolMap.keySet().iterator();
            CustomFileSystemInfo result = null;    
            
            String target = null;
        
            while(iter.hasNext()) {
                Object key = iter.next();
                CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
                target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
                try {
                    // Only the first element of the split is compared, so the path must be in the
                    // same form as that element, not as the raw uri + rootPath.
                    target = HttpUtils.splitURIAndUserInfo(target)[0];
                } catch (MalformedURLException e) {
                    if(verbose){
                	e.printStackTrace();
                    }
                    continue;
                }
                    
                if(path.equals(target)) {
                    result = fileSystemInfo;
                    break;
                } else if((path+"/").equals(target)) {
                    result = fileSystemInfo;
                    break;
                } else if(path.startsWith(target)) {
                    result = fileSystemInfo;
                } else if((path+"/").startsWith(target)) {
                	result = fileSystemInfo;
                }
            }
        return result;
        }
    }

    /**
     * Returns the password of the entry chosen by the same matching as getCustomFileSystemInfo.
     */
    public static String getPassword(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	// Same matching rules as getCustomFileSystemInfo. It returns "" instead of null when
        	// nothing matches, and "" when an entry fails to split.
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		try {
        			target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        			if(verbose){
        			    e.printStackTrace();
        			}
        			return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getPassword();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getPassword();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getPassword();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getPassword();
        		}
        	}
        	return result;
        }
    }

    /**
     * path에 해당하는 filesystem의 realProtocol을 리턴한다.
     * path에 해당하는 filesystem이 없으면 빈 문자열을 리턴한다.
     * 
     * remote file system의 경우 일반적인 File이 가지고 있는 모든 것(파일이건 디렉토리건)
     * 의 uri representation은 같음
     * 그러나 calc address C:\C100  doc1.sxc file를 매칭시키기 위한 방법으로는 조금 부족한 면이 있음.
     */
    public static String getRealProtocol(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
                try {
                    target = HttpUtils.splitURIAndUserInfo(target)[0];
                } catch (MalformedURLException e) {
                    if(verbose){
                	e.printStackTrace();
                    }
                    // Any entry that fails to split ends the whole scan with "", even when an
                    // earlier entry had already matched or a later one would.
                    return "";
                }
        		if(path.equals(target)) {
        			result = fileSystemInfo.getRealProtocol();
        			break;
        		} else if((path+"/").equals(target)) {
                    result = fileSystemInfo.getRealProtocol();
                    break;
                } else if(path.startsWith(target)) {
                    result = fileSystemInfo.getRealProtocol();
                } else if((path+"/").startsWith(target)) {
                    result = fileSystemInfo.getRealProtocol();
                }
        	}
        	return result;
        }
    }
    
    /**
     * Returns the rootDisplayName of the entry matched as in getCustomFileSystemInfo. It gives ""
     * when nothing matches or a target cannot be split, and entries registered through the four-
     * and five-argument overloads hold "" here as well.
     */
    public static String getRootDisplayName(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		
        		try {
        		    target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        		    if(verbose){
        			e.printStackTrace();
        		    }
        		    return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getRootDisplayName();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getRootDisplayName();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getRootDisplayName();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getRootDisplayName();
        		}
        	}
        	return result;
        }
    }

    /**
     * Returns only the rootPath part of the matched key. An entry registered without a rootPath
     * yields "", just as a miss does, so this value alone cannot tell the two apart.
     */
    public static String getRootPath(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		try {
        			target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        			if(verbose){
        			    e.printStackTrace();
        			}
        			return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getRootPath();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getRootPath();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getRootPath();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getRootPath();
        		}
        	}
        	return result;
        }
    }

    /**
     * XUtilities.getAssociatePath()로 나온 file path를  string으로 주면, fileSystemUri를 구해준다.
     * Xfile로 만들어진 file system path map을 검색하되,  Path Map에서 조회하여 최대한 매칭되는
     * Path 문자열값을 뽑아 낸다. 
     */
    public static String getUri(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	String target = null;
        	
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		try {
        			target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        			if(verbose){
        			    e.printStackTrace();
        			}
        			return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getUri();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getUri();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getUri();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getUri();
        		}
        	}
        	return result;
        }
    }
    
    /**
     * Returns the userAdditionalData of the matched entry; entries from the shorter overloads and
     * the private six-argument constructor hold "".
     */
    public static String getUserAdditionalData(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap();
        
        
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		try {
        			target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        			if(verbose){
        			    e.printStackTrace();
        			}
        			return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getUserAdditionalInfo();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getUserAdditionalInfo();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getUserAdditionalInfo();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getUserAdditionalInfo();
        		}
        	}
        	
        	return result;
        }
    }
    
    /**
     * Returns the username the matched entry holds now, so a later setUsername on that registered
     * instance shows up here.
     */
    public static String getUserName(String path) {
        Map<String, CustomFileSystemInfo> fileProtocolMap = FileSystem.getFileProtocolMap(); 
        
        synchronized (fileProtocolMap) {
        	Iterator iter = fileProtocolMap.keySet().iterator();
        	String result = "";
        	
        	String target = null;
        	while(iter.hasNext()) {
        		Object key = iter.next();
        		CustomFileSystemInfo fileSystemInfo = FileSystem.getFileProtocolMap().get(key);
        		target = fileSystemInfo.getUri() + fileSystemInfo.getRootPath();
        		try {
        			target = HttpUtils.splitURIAndUserInfo(target)[0];
        		} catch (MalformedURLException e) {
        			if(verbose){
        			    e.printStackTrace();
        			}
        			return "";
        		}
        		if(path.equals(target)) {
        			result = fileSystemInfo.getUsername();
        			break;
        		} else if((path+"/").equals(target)) {
        			result = fileSystemInfo.getUsername();
        			break;
        		} else if(path.startsWith(target)) {
        			result = fileSystemInfo.getUsername();
        		} else if((path+"/").startsWith(target)) {
        			result = fileSystemInfo.getUsername();
        		}
        	}
        	return result;
        }
    }

    /**
     * Synchronized on the class, like the eight-argument add. Input that HttpUtils.isURL rejects
     * returns without touching the map.
     */
    public static synchronized void removeCustomFileSystemInfo(String url) {
        if(HttpUtils.isURL(url)) {
            url = HttpUtils.getURLCuttedUserInfo(url);
            
            
            // Removal uses the URL as returned by HttpUtils.getURLCuttedUserInfo, which must equal
            // a stored uri + rootPath; when no key matches, remove returns null, and verbose mode
            // prints that null.
            CustomFileSystemInfo removed = FileSystem.getFileProtocolMap().remove(url);
            if(verbose){
                System.err.println("=== remove CustomFileSystemInfo :");
                System.err.println(removed);
            }
        }
    }
    
    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the realProtocol
     */
    public String getRealProtocol() {
        return realProtocol;
    }

    /**
     * @return the rootDisplayName
     */
    public String getRootDisplayName() {
        return rootDisplayName;
    }

    /**
     * @return the rootPath
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }
    
    /**
     * A user additional info
     */
    public String getUserAdditionalInfo(){
    	return userAdditionalData;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the isShowFileDialog
     */
    public boolean isShowFileDialog() {
        // False for the four- and five-argument registrations and true for the six-argument one;
        // setShowFileDialog can change it later.
        return isShowFileDialog;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        // Changes the registered entry in place, so later getPassword(path) lookups return the new
        // value; a null stored here is printed as null by toString.
        this.password = password;
    }

    /**
     * @param isShowFileDialog the isShowFileDialog to set
     */
    public void setShowFileDialog(boolean isShowFileDialog) {
        this.isShowFileDialog = isShowFileDialog;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * Builds one "name : value" line for each field and backs the verbose logs. A null or empty
     * password is printed as it is, any other as four asterisks.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        
        sb.append("uri : " + uri + "\n");
        sb.append("rootPath : " + rootPath + "\n");
        sb.append("username : " + username + "\n");
        // 로그에 비밀번호가 노출되지 않도록 가린다
        sb.append("password : " + (password == null || password.length() == 0 ? password : "****") + "\n");
        sb.append("realProtocol : " + realProtocol + "\n");
        sb.append("rootDisplayName : " + rootDisplayName + "\n");
        sb.append("isShowFileDialog : " + isShowFileDialog + "\n");
        sb.append("userAdditionalData : " + userAdditionalData + "\n");
        
        return sb.toString();
    }
}
