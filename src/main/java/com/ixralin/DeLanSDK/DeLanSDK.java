/*
 * Wraps a native BasicSDK session as a process-wide singleton. Each public method, apart from two
 * synchronous helpers, runs its native call as a high-priority Task on the shared TaskManager and
 * reports the outcome through a ResponseMethod callback. Construction loads the native libraries,
 * then initializes and opens BasicSDK, keeping the returned handle in sdkfd for session-level
 * calls such as connect, registration, password reset and weather. Account-level calls pass userId
 * instead; login sets it, and any method finding it at -1 reloads it from SharedPreferences under
 * "userId". Methods expecting reply data reset the shared objResponse before the native call, read
 * its retCode and retData afterwards, and parse retData with SDKFunctions into beans.
 */
package com.ixralin.DeLanSDK;

import android.content.Context;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.LogUtil;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asynchronous methods report success with code 0 and failure with the first nonzero code met, in
 * this order: the native return value, then objResponse.retCode, then the SDKFunctions parser
 * result.
 */
public class DeLanSDK {

    /**
     * Volatile so the unlocked first check in getInstance never sees a reference to a
     * half-constructed object.
     */
    private static volatile DeLanSDK instance;
    /**
     * Lock object used only by getInstance to serialize first construction.
     */
    private static Object key = new Object();
    /**
     * Handle returned by bsdk_open in the constructor, passed to every call that needs no
     * logged-in user.
     */
    private int sdkfd = -1;
    /**
     * -1 means no id is known. A value of 0 counts as logged in, because login accepts any id >=
     * 0.
     */
    private int userId = -1;
    private BasicSDK basicObj = null;
    private Context hostContext = null;
    private TaskManager taskManager;

    /**
     * One reply holder shared by all methods. It is public, and BasicSDK receives this instance,
     * so the reply can be written into it. Each reply-reading method resets it just before its
     * native call so that stale values from an earlier call are not read.
     */
    public ResponseObject objResponse;


    /**
     * Order matters here: the libraries load before any BasicSDK call, and bsdk_open must return
     * sdkfd before bsdk_setDataCallback can be given that handle. hostContext is kept only for
     * SharedPreferences access.
     */
    private DeLanSDK(Context context) {
    	this.hostContext = context;
    	loadLibrary();
		basicObj = BasicSDK.getInstance(this);
		basicObj.bsdk_init(1);
		sdkfd = basicObj.bsdk_open();
		taskManager = TaskManager.getInstance();
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1L);
		objResponse = new ResponseObject(DataConstant.BSDK_COMMAND_Unknown, DataConstant.BSDK_ERROR_UNDEFINE, null);
    }

    /**
     * Double-checked locking builds the instance once. The context is used only on the first call;
     * later calls return the existing instance and ignore their argument.
     */
    public static DeLanSDK getInstance(Context context) {
        if (null == instance) {
            synchronized (key) {
                if (null == instance) {
                    instance = new DeLanSDK(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Loads the three libraries in the order shown. A missing library is printed and swallowed, so
     * construction still goes on to the BasicSDK calls.
     */
    private void loadLibrary()
    {
        try
        {
	        System.loadLibrary("cares");
	        System.loadLibrary("curl");
	        System.loadLibrary("BasicSDK_share");
        } catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}			
    }


    /**
     * Runs bsdk_connect on the sdkfd handle; a return of 0 gives success(0, null), and any other
     * value is passed to failure unchanged.
     */
    public void connect(final String url, final String appId, final String appKey, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
				int iRet = DeLanSDK.this.basicObj.bsdk_connect(DeLanSDK.this.sdkfd,url,appId, appKey);
				if(iRet == 0)
				{
					response.success(iRet,null);
				}					
				else
				{
					response.failure(iRet);
				}
				
			}
    	});
    }
    
	/**
	 * Same result mapping as connect, for bsdk_disconnect on sdkfd.
	 */
	public void diconnect(final ResponseMethod<Object> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
				int iRet = DeLanSDK.this.basicObj.bsdk_disconnect(DeLanSDK.this.sdkfd);
				if(iRet == 0)
				{
					response.success(iRet,null);
				}					
				else
				{
					response.failure(iRet);
				}
			}
    	});		
	}
	
    /**
     * The native login returns either the user id (>= 0) or a negative error code in one int.
     */
    public void login(final String username, final String password, final String code, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					// The field is assigned directly, so for a moment it may hold the negative
					// error code until the failure branch resets it.
					userId = DeLanSDK.this.basicObj.bsdk_login(DeLanSDK.this.sdkfd, username, password, code);
					LogUtil.e("login====","userId="+userId);
					if(userId >= 0)
					{
						// Persisting the id lets later calls restore it through the userId == -1
						// fallback after the in-memory value is lost.
						SharePreferenceUtil.put(hostContext, "userId", userId);
						response.success(0,null);
					}					
					else
					{
						// failure receives the negative code before the reset below, so the two
						// lines must stay in this order.
						response.failure(userId);
						userId = -1;
					}

			}
    	});
    }
    
	/**
	 * If neither memory nor preferences hold an id, -1 is passed to bsdk_logout.
	 */
	public void logout(final ResponseMethod<Object> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
				if(userId ==-1)
				{
					// The cast assumes the stored value is an Integer, as login writes it. Any
					// other stored type throws ClassCastException inside the task.
					userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				int iRet = DeLanSDK.this.basicObj.bsdk_logout(userId);
				if(iRet == 0)
				{
					// The id, stored and in memory, is cleared to -1 only when the native logout
					// succeeds.
					SharePreferenceUtil.put(hostContext, "userId", -1);
					userId = -1;
					response.success(iRet,null);
				}
				else 
					response.failure(iRet);
				}
			});	
	}
	
	/**
	 * data must not be null, because its length is read inside the task. On success the callback
	 * receives the shared objResponse itself, whose fields the next reply-reading call resets.
	 */
	public void send(final int cmd, final byte[] data, final String params, final ResponseMethod<ResponseObject> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {		
					// retCmd is reset to -1 here, not to BSDK_COMMAND_Unknown as in the
					// constructor.
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}						
					// Success requires both a native return of 0 and a reply retCode of 0. A
					// native 0 with retCode 7 reports failure(7).
					int iRet = DeLanSDK.this.basicObj.bsdk_send(userId, cmd, data, (data.length), params);
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{
							response.success(iRet,objResponse);
						}								
						else
						{
							response.failure(objResponse.retCode);
						}							
					}					
					else
					{
						response.failure(iRet);
					}
			}
		});
		
		
	}	
	
	
	/**
	 * Example: native 0, retCode 0 and parser 0 give success(0, devList). Native 0, retCode 0 and
	 * a parser result of 3 give failure(3).
	 */
	public void obtainDeviceList(final ResponseMethod<List<SmartDevice>> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					LogUtil.e("obtainDeviceList",userId+":userId");
					int iRet = DeLanSDK.this.basicObj.bsdk_obtainDeviceList(userId);
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{
							// A fresh list is made for each call and filled by the parser, so
							// callers never share lists between calls.
							List<SmartDevice> devList = new ArrayList<SmartDevice>();
							int iRetDev = SDKFunctions.parseDeviceList(objResponse.retData,devList);
							if(iRetDev == 0)
							{
								response.success(0,devList);
							}								
							else
							{
								response.failure(iRetDev);
							}								
						}						
						else
						{
							response.failure(objResponse.retCode);
						}							
					}					
					else
					{
						response.failure(iRet);
					}
			}
		});
	}
	
	/**
	 * Needs no logged-in user; it goes through sdkfd.
	 */
	public void registerUser(final String username, final String password, final String mobile, final String authCode,
			final String email, final String invteCode, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
				int iRet = DeLanSDK.this.basicObj.bsdk_registerUser(DeLanSDK.this.sdkfd,username,password,mobile,authCode,email,invteCode);
				if(iRet == 0)
					response.success(iRet,null);
				else 
					response.failure(iRet);
			}
		});
		
	}
	
    /*
	 * username		:用户名
	 * oldPassword	:旧密码
	 * newPassword	:新密码
	 */
	public void modifyUserPwd(final String username, final String oldPassword, final String newPassword, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					// Both the stored userId and the given username are sent to the native call.
					int iRet = DeLanSDK.this.basicObj.bsdk_modifyUserPwd(userId,username,oldPassword,newPassword);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);			
			}
		});		
	}
	
	/**
	 * An empty name is rejected locally with BSDK_ERROR_PARAMS_EXCEPTION, and no native call is
	 * made.
	 */
	public void modifyDeviceName(final String newDeviceName, final String deviceSerial, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {			
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					if(StringUtils.isEmpty(newDeviceName))
					{
						response.failure(DataConstant.BSDK_ERROR_PARAMS_EXCEPTION);
					}					
					else
					{
						// The name goes through CharTools.Utf8URLencode before it is sent;
						// deviceSerial is sent as given.
						int iRet = DeLanSDK.this.basicObj.bsdk_modifyDeviceName(userId,CharTools.Utf8URLencode(newDeviceName),deviceSerial);
						if(iRet == 0)
							response.success(iRet,null);
						else 
							response.failure(iRet);
					}							
			}
		});		
	}
	
	/**
	 * The device name is optional: an empty name is sent as an empty string rather than encoded.
	 */
	public void bindDevice(final String deviceName, final String deviceSerial, final String devicePasswd, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}

					// Starts empty so the native call always gets a non-null name.
					String deviceN = "";
					if(!StringUtils.isEmpty(deviceName))
						deviceN = CharTools.Utf8URLencode(deviceName);
					int iRet = DeLanSDK.this.basicObj.bsdk_bindDevice(userId,deviceN,deviceSerial,devicePasswd);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);
			}
		});		
	}
	
	/**
	 * Unlike the other account methods, this reads the id only from preferences and fails locally
	 * with BSDK_ERROR_NOT_LOGGED when none is stored.
	 */
	public void asyncBindDeviceByKey(final int optKey, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
				
					// This local variable shadows the field, so the in-memory userId is neither
					// read nor updated here.
					int userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					if(userId == -1)
					{
						response.failure(DataConstant.BSDK_ERROR_NOT_LOGGED);
					}					
					else
					{
						objResponse.retCmd = -1;
						objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
						objResponse.retData = null;	
						int iRet = DeLanSDK.this.basicObj.bsdk_asyncBindDeviceByKey(userId,optKey);
						if(iRet != 0)
						{
							response.failure(iRet);
						}
						else
						{
							if(objResponse.retCode ==0)
							{
								// On success the raw retData is handed back unparsed, with retCode
								// (0) as the code.
								response.success(objResponse.retCode,objResponse.retData);
							}
							else
							{
								response.failure(objResponse.retCode);
							}
						}	
						
					}
			}
		});		
	}		
	

	/**
	 * Plain pass/fail mapping of bsdk_unbindDevice for the current userId.
	 */
	public void unbindDevice(final String deviceSerial, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_unbindDevice(userId,deviceSerial);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);
			}
		});		
	}		
		
	/**
	 * Uses the same three-stage check as obtainDeviceList, with parseMineShareList filling a new
	 * ShareUserBean list.
	 */
	public void obtainMineShare(final String deviceSerial, final String applianceSerial, final ResponseMethod<List<ShareUserBean>> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {		
			@Override
			protected void doTask () {
                
				if(userId ==-1)
				{
					userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}      
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				int iRet = DeLanSDK.this.basicObj.bsdk_obtainMineShare(userId,deviceSerial, applianceSerial);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						List<ShareUserBean> shareUsers = new ArrayList<ShareUserBean>();
						int iRetDev = SDKFunctions.parseMineShareList(objResponse.retData, shareUsers);
						if(iRetDev == 0)
						{
							response.success(0,shareUsers);
						}							
						else
						{
							response.failure(iRetDev);
						}							
					}						
					else
					{
						response.failure(objResponse.retCode);
					}						
				}					
				else
				{
					response.failure(iRet);
				}						
			}
		}); 		
	}	
		

	/**
	 * Same three-stage pattern, parsed by parseOtherShareList into ShareDeviceBean entries.
	 */
	public void obtainOthersShare(final ResponseMethod<List<ShareDeviceBean>> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {		
			@Override
			protected void doTask () {  
				if(userId ==-1)
				{
					userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				int iRet = DeLanSDK.this.basicObj.bsdk_obtainOthersShare(userId);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						List<ShareDeviceBean> devList = new ArrayList<ShareDeviceBean>();
						int iRetDev = SDKFunctions.parseOtherShareList(objResponse.retData, devList);
						if(iRetDev == 0)
						{
							 response.success(0,devList);
						}							
						else
						{
							response.failure(iRetDev);
						}							
					}						
					else
					{
						response.failure(objResponse.retCode);
					}						
				}					
				else
				{
					response.failure(iRet);
				}					
			}
		});			
	}	
	
	/**
	 * startTime and endTime are passed through as strings with no local checks.
	 */
	public void addShare(final String toUser, final String deviceSerial, final String applianceSerial, final int shareType, final String startTime, final String endTime, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					// The last native argument is always an empty string here.
					int iRet = DeLanSDK.this.basicObj.bsdk_addShare(userId,toUser,deviceSerial,applianceSerial,shareType,startTime,endTime,"");
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);
			}
		});
	}
	
	/**
	 * Differs from addShare only by passing shareMode to bsdk_addShareEx.
	 */
	public void addShareEx(final String toUser, final String deviceSerial, final String applianceSerial, final int shareType, final String startTime, final String endTime, final int shareMode, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_addShareEx(userId,toUser,deviceSerial,applianceSerial,shareType,startTime,endTime,shareMode,"");
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);
			}
		});
	}	
		
	/**
	 * Plain pass/fail mapping of bsdk_delShare for the current userId.
	 */
	public void delShare(final String shareId, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_delShare(userId,shareId);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);			
			}
		});		
	}	
	
	/**
	 * Uses sdkfd rather than userId, so no login is needed.
	 */
	public void queryWeather(final String province, final String city, final String district, final ResponseMethod<WeatherBean> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;	
					int iRet = DeLanSDK.this.basicObj.bsdk_queryWeather(sdkfd,province,city,district);
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{
							WeatherBean weatherDict = new WeatherBean();
							int iRetDev = SDKFunctions.parseWeather(objResponse.retData, weatherDict);
							if(iRetDev == 0)
							{
								 response.success(0,weatherDict);
								 // The log line runs after the success callback has returned.
								 LogUtil.e("queryWeather", "===="+weatherDict.getH());
							}								
							else
							{
								response.failure(iRetDev);
							}					
						}					
						else
						{
							response.failure(objResponse.retCode);
						}						
					}					
					else
					{
						response.failure(iRet);
					}						
			}
		});
	}	
	
	/**
	 * Session-level call on sdkfd; result mapping matches connect.
	 */
	public void resetPasswordByEmail(final String userName, final String email, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_resetPasswordByEmail(sdkfd, userName, email);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);							
			}
		});	
	}		
	
	/**
	 * Session-level call on sdkfd, with the same pass/fail mapping.
	 */
	public void reActiveByEmail(final String userName, final String email, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_reActiveByEmail(sdkfd, userName, email);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);						
			}
		});	
	}	

	/**
	 * Like obtainUserInfo, objResponse is reset first, and a nonzero retCode from the reply is
	 * reported as the failure.
	 */
	public void checkAppVersion(final String packageName, final ResponseMethod<AppVersionBean> response) {
		// Session-level call on sdkfd; no user id is needed.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					int iRet = DeLanSDK.this.basicObj.bsdk_checkAppVersion(DeLanSDK.this.sdkfd, packageName);
					// Folds the reply code into iRet so one branch handles both failures. Example:
					// native 0 with retCode 5 becomes iRet 5 and reports failure(5).
					if(iRet == 0 && objResponse.retCode != 0)
						iRet = objResponse.retCode;
					if(iRet == 0)
					{
						AppVersionBean  bean = new AppVersionBean();
						int iRetDev = SDKFunctions.parseVersonInfo(objResponse.retData, bean);
						if(iRetDev == 0)
						{
							response.success(0,bean);
						}							
						else
						{
							response.failure(iRetDev);
						}
					}						
					else 
						response.failure(iRet);					
			}
		});	
	}	
		
	/**
	 * Session-level call on sdkfd; the only output is the pass/fail code.
	 */
	public void networkTest(final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_networkTest(sdkfd);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);						
			}
		});	
	}		
	
	/**
	 * Session-level call on sdkfd. Success carries no data, only code 0.
	 */
	public void obtainImageAuthCode(final String corpId, final String operType, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_obtainImageAuthCode(sdkfd, corpId, operType);
					if(iRet == 0)
						response.success(iRet,null);				
					else 
						response.failure(iRet);							
			}
		});	
	}	
	
	/**
	 * Session-level call on sdkfd; operType is an int here, unlike the String operType of
	 * obtainImageAuthCode.
	 */
	public void obtainSMSAuthCode(final int operType, final String phoneNumber, final String imgCode, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_obtainSMSAuthCode(sdkfd, operType, phoneNumber, imgCode);
					if(iRet == 0)
						response.success(iRet,null);				
					else 
						response.failure(iRet);							
			}
		});	
	}		

	/**
	 * Runs without a login, on sdkfd; the phone number and verifyCode are sent with the new
	 * password.
	 */
	public void resetPasswordByPhone(final String userName, final String newPasswd,final String phoneNumber,final String verifyCode, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_resetPasswordByPhone(sdkfd, userName, newPasswd, phoneNumber, verifyCode);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);							
			}
		});	
	}	
		
	/**
	 * Account-level call: it uses the restored userId along with the given credentials.
	 */
	public void modiPhoneNumber(final String userName, final String password, final String phoneNumber, final String verifyCode, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_modiPhoneNumber(userId,userName,password,phoneNumber,verifyCode);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);			
			}
		});	
	}	
		
	/**
	 * Three-stage check as in obtainDeviceList, filling a new UserBean through parseUserInfo.
	 */
	public void obtainUserInfo(final ResponseMethod<UserBean> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;					
					
					int iRet = DeLanSDK.this.basicObj.bsdk_obtainUserInfo(userId);
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{
							UserBean userInfo = new UserBean();
							int iRetDev = SDKFunctions.parseUserInfo(objResponse.retData, userInfo);
							if(iRetDev == 0)
							{
								 response.success(0,userInfo);
							}								
							else
							{
								response.failure(iRetDev);
							}							
						}						
						else
						{
							response.failure(objResponse.retCode);
						}							
					}					
					else
					{
						response.failure(iRet);
					}					
			}
		});	
	}
	
	/**
	 * Runs on the caller's thread and returns the native result directly, without a callback. It
	 * still performs the same userId restore as the task-based methods.
	 */
	public int checkUserInfoIntact()
	{
		if(userId ==-1)
		{
			userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
		}	
		return DeLanSDK.this.basicObj.bsdk_checkUserInfoIntact(userId);
	}
	
	/**
	 * userInfo is packed into an XML payload before it is sent with the password.
	 */
	public void modiUserInfo(final String password, final HashMap<String, Object> userInfo, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);					
					}
					// "modUseInfo" is the function name given to the packer for this payload.
					String usInfo = XMLProduct.packageParmasData("modUseInfo",userInfo);				
					int iRet = DeLanSDK.this.basicObj.bsdk_modiUserInfo(userId,password,usInfo);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);		
			}
		});
	}
	
	/**
	 * picBuf must not be null, because its length is read inside the task.
	 */
	public void updateUserAvatar(final String picType, final byte[] picBuf, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					// The buffer length is taken from the array, so the whole array is sent.
					int iRet = DeLanSDK.this.basicObj.bsdk_updateUserAvatar(userId,picType,picBuf,picBuf.length);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);		
			}
		});
	}
	
	/**
	 * Same as updateUserAvatar, with index and function fields added. picBuf must also be non-null
	 * here.
	 */
	public void updateMemberAvatar(final int indexValue, final String indexName, final String funName, final String picType,final byte[] picBuf, final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_updateMemberAvatar(userId,indexValue,indexName,funName,picType,picBuf,picBuf.length);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);	
			}
		});
	}
	
	/*
	 * uri			:接口路径
	 * funcName		:命令串
	 * uriParams	:传递参数
	 * HashMap		:调用数据
	 */
	public void commonSend(final String uri, final String funcName, final String uriParams, final HashMap<String, Object> dataDict, final byte[] datas, final ResponseMethod<ResponseObject> response) {
		// Account-level generic request. The payload is either the given bytes or an XML packing
		// of dataDict.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);		
					}
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					byte[] pDatBuf = null;				
					// When datas is given, dataDict and funcName are not used to build the
					// payload, though funcName is still passed to the native call.
					if(datas == null)
						pDatBuf = XMLProduct.packageParmasData(funcName,dataDict).getBytes();
					else
						pDatBuf = datas;
					LogUtil.e("commonSend=====","userId="+userId);
					int iRet = DeLanSDK.this.basicObj.bsdk_commonSend(userId, uri, funcName, uriParams, pDatBuf, (pDatBuf.length));
					if(iRet == 0)
					{
						// Only XML replies carry a result code to check. Any other reply, such as
						// binary data or none, counts as success and is returned in objResponse as
						// received.
						if(objResponse.retData != null && new String(objResponse.retData).startsWith("<?xml"))
						{
							// A non-XML reply skips this check. For XML, a nonzero transport code
							// fails first, before any parsing.
							if(objResponse.retCode == 0)
							{					
								// The XML body carries its own result code, so a reply with
								// retCode 0 can still report failure.
								int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
								if(iRetDev == 0)
									response.success(0,objResponse);
								else
									response.failure(iRetDev);
							}						
							else
							{
								response.failure(objResponse.retCode);
							}
						}						
						else
						{
							response.success(0,objResponse);
						}							
					}					
					else
						response.failure(iRet);			
			}
		});	
	}
	
	/**
	 * Generic request on sdkfd for use before login. Unlike commonSend, it takes no raw byte
	 * payload.
	 */
	public void commonSendUnLogin(final String uri, final String funcName, final String uriParams, final HashMap<String, Object> dataDict, final ResponseMethod<ResponseObject> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);		
					}
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					// The payload is always built from funcName and dataDict, using the platform's
					// default charset.
					byte[] pDatBuf = XMLProduct.packageParmasData(funcName,dataDict).getBytes();				
					int iRet = DeLanSDK.this.basicObj.bsdk_commonSendUnLogin(sdkfd, uri, funcName, uriParams, pDatBuf, (pDatBuf.length));
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{						
							// Unlike commonSend, no XML check is done here, so every reply with
							// retCode 0 is run through parseResultCode.
							int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
							if(iRetDev == 0)
								response.success(0,objResponse);
							else
								response.failure(iRetDev);												
						}						
						else
						{
							response.failure(objResponse.retCode);
						}
					}
					else
						response.failure(iRet);			
			}
		});	
	}	
	
	/**
	 * Synchronous helper: it fills retDict from a commonSend reply body and returns the parser's
	 * status code.
	 */
	public int parseCommonResult(byte[] data,List<HashMap<String, Object>> retDict)
	{
		return SDKFunctions.parseCommonSend(data, retDict);
		
	}	
	
	/**
	 * Shortcut for commonSend with a fixed uri and function name. Its null datas makes adviseInfo
	 * the packed XML payload.
	 */
	public void submitAdvise(final HashMap<String, Object>adviseInfo, final ResponseMethod<ResponseObject> response)
	{
		commonSend("/service/general/advise","submitOpinion","",adviseInfo,null,response);
	}
		
	/**
	 * Session-level call on sdkfd. It needs no login and returns no data on success.
	 */
	public void bsdkVerifySmsCode(final String phoneNumber,final String smsCode, final ResponseMethod<ResponseObject> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					int iRet = DeLanSDK.this.basicObj.bsdk_verifySmsCode(sdkfd, phoneNumber, smsCode);
					if(iRet == 0)
						response.success(iRet,null);				
					else 
						response.failure(iRet);
			}
		});	
	}
	
	/**
	 * On success the callback gets the version text the native call wrote into a 10-byte buffer.
	 */
	public void bsdkCheckDeviceNewVersion(final String deviceSerial,final String deviceMode,final String deviceSoftVer,final ResponseMethod<String> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					// The buffer is zero-filled, so any unwritten bytes are NUL characters.
					byte[] newVersion = new byte[10];
					
					int iRet = DeLanSDK.this.basicObj.bsdk_checkDeviceNewVersion(userId, deviceSerial, deviceMode, deviceSoftVer, newVersion);
					if(iRet == 0)
					{
						// trim removes trailing NUL padding as well as spaces. Example: "1.2.3"
						// followed by five zero bytes becomes "1.2.3".
						String verName = new String(newVersion);
						response.success(iRet,verName.trim());				
					}
					else 
						response.failure(iRet);
			}
		});			
	}
	
	/**
	 * Plain pass/fail mapping of bsdk_triggerDeviceUpgrade for the current userId.
	 */
	public void bsdkTriggerDeviceUpgrade(final String deviceSerial, final ResponseMethod<ResponseObject> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					if(userId ==-1)
					{
						userId =  (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					int iRet = DeLanSDK.this.basicObj.bsdk_triggerDeviceUpgrade(userId, deviceSerial);
					if(iRet == 0)
						response.success(iRet,null);
					else 
						response.failure(iRet);
					
			}
		});	
	}
	
	/**
	 * loginAccountType is not sent; the native call always receives 1 as the account type.
	 */
	public void loginWithThird(final String loginAccountType, final String loginAuthID, final String loginAuthCode,  final ResponseMethod<ResponseObject> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask () {	
					// As in login, the return is either an id (>= 0) or a negative error code.
					// Here the id is kept only in memory; nothing is written to preferences.
					userId = DeLanSDK.this.basicObj.bsdk_loginWithThird(sdkfd, 1, loginAuthID, loginAuthCode);
					if(userId >= 0)
					{
						response.success(0,null);
					}					
					else
					{
						response.failure(userId);
						userId = -1;
					}
			}
		});	
	}
	
}
