/*
 * Caches one PathAlgorithm per start index and answers route queries through it, choosing the
 * shorter route when two targets are given. Cache lookup and insertion run under the wrapper's
 * lock.
 */
package com.mivevo.path;

import java.util.ArrayList;
import java.util.List;

public class PathWrapper {
	List<PathMap> m_pathList;
	class PathMap{
		int m_start;
		PathAlgorithm m_pathAlgorithm;
	}
	public PathWrapper()
	{
		m_pathList = new ArrayList<PathMap>();
	}
	public void Init()
	{
		m_pathList.clear();
	}
	/**
	 * Builds from m_initMap only on a cache miss. On a hit the map argument is not read, so a
	 * changed map takes effect only after Init empties the cache.
	 */
	PathAlgorithm getPathAlgorithm(int[][] m_initMap, int startPoint)
	{
		synchronized(this)
		{
			PathAlgorithm m_pathAlgorithm = null;
			for(PathMap pathMap:m_pathList)
			{
				if(pathMap.m_start == startPoint)
				{
					m_pathAlgorithm = pathMap.m_pathAlgorithm;
					break;
				}
			}
			if(m_pathAlgorithm == null)
			{
				m_pathAlgorithm = new PathAlgorithm(m_initMap, startPoint);
				PathMap pathMap = new PathMap();
				pathMap.m_start = startPoint;
				pathMap.m_pathAlgorithm = m_pathAlgorithm;
				m_pathList.add(pathMap);
			}
			return m_pathAlgorithm;
		}
	}
	public List<Integer> getShortestPath(int[][] m_initMap, int startPoint, int edge, int to)
	{
		PathAlgorithm m_pathAlgorithm = getPathAlgorithm(m_initMap, startPoint);
		List<Integer> path = m_pathAlgorithm.GetShortestPath(edge, to);
		return path;
	}
	public List<Integer> getShortestPath2(int[][] m_initMap, int startPoint, int edge, int to1, int to2)
	{
		PathAlgorithm m_pathAlgorithm = getPathAlgorithm(m_initMap, startPoint);
		List<Integer> path = m_pathAlgorithm.GetShortestPath(edge, to1);
		List<Integer> pathTmp = m_pathAlgorithm.GetShortestPath(edge, to2);
		return compareList(path, pathTmp);
	}
	/**
	 * Runs the same query as getShortestPath; nothing random is applied here or in getRandomPath.
	 */
	public List<Integer> getRandomPathForGuest(int[][] m_initMap, int startPoint, int edge, int to)
	{
		PathAlgorithm m_pathAlgorithm = getPathAlgorithm(m_initMap, startPoint);
		List<Integer> path = m_pathAlgorithm.GetShortestPath(edge, to);
		return path;
	}
	public List<Integer> getRandomPath(int[][] m_initMap, int startPoint, int edge, int to)
	{
		PathAlgorithm m_pathAlgorithm = getPathAlgorithm(m_initMap, startPoint);
		List<Integer> path = m_pathAlgorithm.GetShortestPath(edge, to);
		return path;
	}
	/**
	 * Treats an empty list as no route and returns the other list. Otherwise it returns the
	 * shorter list, with path winning a tie; when both are empty, the empty pathTmp is returned.
	 */
	List<Integer> compareList(List<Integer> path, List<Integer> pathTmp)
	{
		if(path.size() == 0)
			return pathTmp;
		if(pathTmp.size() == 0)
		{
			return path;
		}
		else if(path.size() <= pathTmp.size())
		{
			return path;
		}
		return pathTmp;
	}
}
