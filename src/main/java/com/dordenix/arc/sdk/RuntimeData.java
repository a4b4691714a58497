/*
 * Holds the current user in a process-wide singleton and mirrors it to a file in the app's files
 * directory using Java serialisation. setUserInfo writes the file, logOut deletes it, and
 * tryToRecoverUser reads it back into memory, so a saved user can be restored after the process
 * restarts. isLoggedIn checks only the in-memory user.
 */
package com.dordenix.arc.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RuntimeData {

	/**
	 * Holds two %s placeholders that are filled in order.
	 */
	public static String DEFAULT_INVITE_MESSAGE = "%s wants to play %s with you.";
	public static String DEFAULT_INVITE_MESSAGE_NO_ACCOUNT = "I wants to play game with you.";
	
	private static final String LAST_USER_FILE_NAME = "Last_User_Info";
	
	private UserInfo userInfo;
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static final RuntimeData instance = new RuntimeData();


	private int msgNum;

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	private RuntimeData() {
	}

	public static RuntimeData getInstance() {
		return instance;
	}

	
	public boolean isLoggedIn() {
		// A set user with an empty game uid still counts as logged out.
		return userInfo != null && TextUtils.isEmpty(userInfo.getGameUid()) == false;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Passing null clears the in-memory user but keeps the saved file, because saveLastUserInfo
	 * skips null; logOut removes both.
	 */
	public void setUserInfo(Context context, UserInfo userInfo) {
		this.userInfo = userInfo;
		saveLastUserInfo(context, userInfo);
	}

	public void logOut(Context context) {
		this.userInfo = null;
		clearLastUser(context);
	}
	
	private void saveLastUserInfo(Context context, UserInfo userInfo){
		if(userInfo == null)
			return;
		ObjectOutputStream objectOutputStream = null;
		try {
			// Each save replaces the whole file; a write failure is only printed, and the
			// in-memory user stays set.
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(getLastUserFile(context)));
			objectOutputStream.writeObject(userInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(objectOutputStream != null){
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private File getLastUserFile(Context context){
		return new File(context.getFilesDir(), LAST_USER_FILE_NAME);
	}
	
	public UserInfo getLastUser(Context context){
		UserInfo userInfo = null;
		ObjectInputStream objectInputStream = null;
		FileInputStream fileInputStream = null;
		try {
			// A missing file throws FileNotFoundException, an IOException, so having no saved user
			// returns null. Unreadable data or an unknown class also gives null.
			fileInputStream = new FileInputStream(getLastUserFile(context));
			objectInputStream = new ObjectInputStream(fileInputStream);
			userInfo = (UserInfo) objectInputStream.readObject();
		} catch(IOException e){
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally {
			// Closing the object stream also closes the file stream beneath it; the file stream is
			// closed directly only when the object stream was never built.
			if(objectInputStream != null){
				try {
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return userInfo;
	}
	
	private void clearLastUser(Context context){
		File lastUserFile = getLastUserFile(context);
		// The result of delete is ignored.
		if(lastUserFile.exists() == true)
			lastUserFile.delete();
	}
	
	public void tryToRecoverUser(Context context){
		UserInfo lastUser = getLastUser(context);
		// A failed read leaves the current user unchanged rather than clearing it.
		if(lastUser != null)
			this.userInfo = lastUser;
	}

}
