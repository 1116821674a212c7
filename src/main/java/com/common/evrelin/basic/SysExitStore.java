/*
 * Keeps one process-wide registry that maps a string key to an Activity, so screens can be
 * finished from anywhere, including all at once. The map is created by the first add and set back
 * to null by clearAll, so every reader checks it for null first. The Activity overloads use the
 * class's fully qualified name as the key. The remove and clear methods finish the stored Activity
 * before dropping its entry.
 */
package com.common.evrelin.basic;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 系统退出时信息管理类
 * 
 */
public class SysExitStore
{
	/**
	 * activity map
	 */
	private HashMap<String, Activity> allAppMap = null;

	/**
	 * 单例
	 */
	private static SysExitStore instance = null;

	/**
	 * 单例模式
	 */
	private SysExitStore()
	{
		
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static SysExitStore getInstance()
	{
		// Created on the first call; later calls return the same object.
		if (instance == null)
		{
			instance = new SysExitStore();
		}

		return instance;
	}

	/**
	 * 加载key
	 * 
	 * @param tagName
	 * @param portal
	 */
	public void addPortal(String tagName, Activity portal)
	{
		if (tagName == null || portal == null)
		{
			return;
		}

		// Putting an existing key replaces the stored Activity, and the earlier one leaves the map
		// without being finished.
		if (allAppMap == null)
		{
			allAppMap = new HashMap<String, Activity>();
		}

		allAppMap.put(tagName, portal);
	}

	/**
	 * 加载Activity
	 * 
	 * @param portal
	 */
	public void addPortal(Activity portal)
	{
		// Keyed by class name, so two live instances of one Activity class share a single entry
		// and only the last one added is kept.
		String tagName = portal.getClass().getName();
		if (tagName == null || portal == null)
		{
			return;
		}

		if (allAppMap == null)
		{
			allAppMap = new HashMap<String, Activity>();
		}

		allAppMap.put(tagName, portal);
	}

	/**
	 * 根据启动名清除Activity
	 * 
	 * @param tagName
	 */
	public void removePortal(String tagName)
	{
		if (allAppMap == null || !allAppMap.containsKey(tagName))
		{
			return;
		}

		Activity currPortal = allAppMap.get(tagName);
		if (currPortal != null)
		{
			currPortal.finish();
		}
		allAppMap.remove(tagName);
	}

	/**
	 * 根据Activity清除
	 * 
	 * @param portal
	 */
	public void removePortal(Activity portal)
	{
		String tagName = portal.getClass().getName();

		if (allAppMap == null || !allAppMap.containsKey(tagName))
		{
			return;
		}

		Activity currPortal = allAppMap.get(tagName);
		if (currPortal != null)
		{
			currPortal.finish();
		}
		allAppMap.remove(tagName);
	}

	/**
	 * 根据tag清除
	 * 
	 * @param tagName
	 *            类名
	 */
	public void clearPortal(String tagName)
	{
		// Unlike removePortal there is no containsKey check here; an unknown key gets null from
		// get, so nothing is finished and remove changes nothing.
		if (allAppMap == null || allAppMap.size() <= 0)
		{
			return;
		}

		Activity currPortal = allAppMap.get(tagName);
		if (currPortal != null)
		{
			currPortal.finish();
		}
		allAppMap.remove(tagName);
	}

	/**
	 * 根据Activity清除
	 * 
	 * @param portal
	 */
	public void clearPortal(Activity portal)
	{
		String tagName = portal.getClass().getName();

		if (allAppMap == null || allAppMap.size() <= 0)
		{
			return;
		}

		Activity currPortal = allAppMap.get(tagName);
		if (currPortal != null)
		{
			currPortal.finish();
		}
		allAppMap.remove(tagName);
	}

	/**
	 * 清除所有Activity
	 */
	public void clearAll()
	{
		if (allAppMap == null || allAppMap.size() <= 0)
		{
			return;
		}

		// Entries are removed through the iterator, which keeps the walk valid while the map
		// shrinks.
		Iterator<Map.Entry<String,Activity>> iter = allAppMap.entrySet().iterator();  

		while (iter.hasNext())
		{
			Map.Entry<String,Activity> entry = iter.next();
			Activity currPortal = entry.getValue();
			if (currPortal != null)
			{
				currPortal.finish();
			}
			
			iter.remove();
		}  
					
		// The loop has removed every entry, so the map is dropped and the next addPortal builds a
		// new one.
		if (allAppMap.size() == 0)
		{
			allAppMap = null;
		}
	}

	/**
	 * 判断是否存在
	 * @param tagName
	 * @return
	 */
	public boolean isContain(String tagName)
	{
		boolean contains = false;
		if (allAppMap != null && allAppMap.size() > 0 && allAppMap.containsKey(tagName))
		{
			contains = true;
		}
		return contains;
	}
	
	/**
	 * 获取类
	 * @return
	 */
	public HashMap<String, Activity> getAllAppMap()
	{
		// Returns the live map itself, or null before the first add or after clearAll.
		return allAppMap;
	}
	
	/**
	 * 根据类名获取Activity，不存在时返回null
	 * @param tagName
	 * @return
	 */
	public Activity getActivityForName(String tagName)
	{
		Activity aContext = null;
		if (allAppMap != null && allAppMap.size() > 0 && allAppMap.containsKey(tagName))
		{
			aContext = allAppMap.get(tagName);
		}
		return aContext;
	}
	

}
