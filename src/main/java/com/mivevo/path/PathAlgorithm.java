/*
 * Labels every open cell of a grid that can be reached from a start cell by flooding outward, then
 * rebuilds routes back to the start by walking to ever smaller labels. Cells are addressed by a
 * single index, row times column count plus column, so with 5 columns index 12 is row 2, column 2.
 * The constructor does all the labelling once. FindPrevPos steps one cell back, and GetPath
 * repeats that step until it reaches the start. GetShortestPath falls back to a labelled neighbour
 * when the target itself has no label.
 */
package com.mivevo.path;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathAlgorithm {
	/**
	 * Working grid: -1 marks a blocked cell (0 in the input), Integer.MAX_VALUE an open cell not
	 * yet reached, and any other value the label the flood gave it.
	 */
	private int[][] m_map;		
	private int m_col;
	private int m_row;
	private int m_startPos;
	public PathAlgorithm(int[][] m_array, int startPos)
	{
		m_startPos = startPos;
		m_row = m_array.length;
		m_col = m_array[0].length;
		m_map = new int[m_row][m_col];
		for(int i=0;i<m_row;i++)
		{
			for(int j=0;j<m_col;j++)
			{
				if(m_array[i][j] == 0)
				{
					m_map[i][j] = -1;
				}
				else
				{
					m_map[i][j] = Integer.MAX_VALUE;
				}
			}
		}
		Set<Integer> unSettledNodes = new HashSet<Integer>();
		unSettledNodes.add(startPos);
		int cost = 0;
		int x = startPos/m_col;
		int y = startPos % m_col;
		// The start gets label 0 whatever the input holds there, so it is never treated as
		// blocked.
		m_map[x][y] = cost;
		cost++;
		while (unSettledNodes.size() > 0) {
			// Each pass expands a snapshot of the frontier, so cells queued during the pass are
			// expanded on the next one; the loop ends when a pass queues nothing new.
			Set<Integer> unSettledNodesTmp = new HashSet<Integer>();
			unSettledNodesTmp.addAll(unSettledNodes);
			for (Integer current : unSettledNodesTmp) {
				x = current/m_col;
				y = current%m_col;
				if((y-1) >= 0)
				if (m_map[x][y-1] != -1) {
					if (m_map[x][y-1] == Integer.MAX_VALUE) {
						m_map[x][y-1] = cost;
						unSettledNodes.add(current-1);
						
					}
				}
				if(y+1 < m_col)
				if (m_map[x][y+1] != -1) {
					if (m_map[x][y+1] == Integer.MAX_VALUE) {
						m_map[x][y+1] = cost;
						unSettledNodes.add(current+1);
					}
				}
				if((x-1)>=0)
				if (m_map[x-1][y] != -1){
					if (m_map[x-1][y] == Integer.MAX_VALUE) {
						m_map[x-1][y] = cost;
						unSettledNodes.add(current-m_col);
					}
				}
				if(x+1 < m_row)
				if (m_map[x+1][y] != -1){
					if (m_map[x+1][y] == Integer.MAX_VALUE) {
						m_map[x+1][y] = cost;
						unSettledNodes.add(current+m_col);
					}
				}
				// cost rises after every expanded cell, not once per pass, so labels record the
				// order of discovery rather than a step count; a new cell always gets a larger
				// label than the cell that reached it, which lets FindPrevPos walk down to 0.
				cost++;
				unSettledNodes.remove(current);
			}
		
		}
	}
	/**
	 * Returns a neighbour whose label is smaller than currentPos's, or currentPos itself if there
	 * is none. edge only sets the search order: 0 tries left and right before up and down, any
	 * other value the reverse.
	 */
	public int FindPrevPos(int edge, int currentPos)
	{
		int prevPos = currentPos;
		int x = currentPos/m_col;
		int y = currentPos % m_col;
		int m_val = m_map[x][y]; 
		if(edge == 0)//該頂點是垂直邊,最短路徑找尋另一條水平邊
		{
			if((y-1) >= 0 && m_map[x][y-1] != -1 && m_map[x][y-1] < m_val)
			{
				prevPos = currentPos-1;
				return prevPos;
			}
			if(y+1 < m_col && m_map[x][y+1] != -1 && m_map[x][y+1] < m_val)
			{
				prevPos = currentPos+1;
				return prevPos;
			}
			if(x-1 >=0 && m_map[x-1][y] != -1 && m_map[x-1][y] < m_val)
			{
				prevPos = currentPos-m_col;
				return prevPos;
			}
			if(x+1 < m_row && m_map[x+1][y] != -1 && m_map[x+1][y] < m_val)
			{
				prevPos = currentPos+m_col;
				return prevPos;
			}
			
		}
		else
		{
			if(x-1 >=0 && m_map[x-1][y] != -1 && m_map[x-1][y] < m_val)
			{
				prevPos = currentPos-m_col;
				return prevPos;
			}
			if(x+1 < m_row && m_map[x+1][y] != -1 && m_map[x+1][y] < m_val)
			{
				prevPos = currentPos+m_col;
				return prevPos;
			}
			if((y-1) >= 0 && m_map[x][y-1] != -1 && m_map[x][y-1] < m_val)
			{
				prevPos = currentPos-1;
				return prevPos;
			}
			if(y+1 < m_col && m_map[x][y+1] != -1 && m_map[x][y+1] < m_val)
			{
				prevPos = currentPos+1;
				return prevPos;
			}			
		}
		return prevPos;
	}
	/**
	 * Prepends each step from FindPrevPos, so the list runs from the start to `to`. An index that
	 * is off the grid, blocked or unreached gives an empty list, and a step with no smaller
	 * neighbour gives null.
	 */
	public List<Integer> GetPath(int edge, int to)
	{
		List<Integer> listPath = new ArrayList<Integer>();
		int x = to/m_col;
		int y = to % m_col;
		if(x >= 0 && x < m_row && y >= 0 && y < m_col && m_map[x][y] != -1 && m_map[x][y] != Integer.MAX_VALUE)
		{
			listPath.add(to);
			int currentPos = to; 
			while(currentPos != m_startPos)
			{
				int prevPos = FindPrevPos(edge, currentPos);
				if(currentPos == prevPos)
				{
					Log.i("seafood", "ERROR:currentPos:" + currentPos + ",prevPos:" + prevPos + ", startPos is " + m_startPos + ", to is " + to);
					listPath = null;
					return listPath;
				}
				currentPos = prevPos;
				listPath.add(0, currentPos);
			}
		}
		return listPath;
	}
	/**
	 * When `to` is the start, the list holds the start twice. A target on the grid that is blocked
	 * or unreached is reached through its labelled neighbours, checked up, down, left, right. The
	 * shortest of their routes is kept, with the earlier neighbour winning ties, and `to` is
	 * appended. If one of those neighbours is the start, [start, to] is returned at once. Null is
	 * never returned; an empty list means no route.
	 */
	public List<Integer> GetShortestPath(int edge, int to)
	{
		List<Integer> listPath = new ArrayList<Integer>();
		if(m_startPos == to)
		{
			listPath.add(m_startPos);
			listPath.add(to);
			return listPath;
		}
		int x = to/m_col;
		int y = to % m_col;
		List<Integer> path = null;
		if(x >= 0 && x < m_row && y >= 0 && y < m_col )
		{
			if(m_map[x][y] != -1 && m_map[x][y] != Integer.MAX_VALUE)
			{
				path = GetPath(edge, to);
				
			}
			else
			{
				List<Integer> pathTmp;
				if(x-1 >=0 && m_map[x-1][y] != -1 && m_map[x-1][y] != Integer.MAX_VALUE)
				{
					if(m_startPos == to-m_col)
					{
						listPath.add(m_startPos);
						listPath.add(to);
						return listPath;
					}
					pathTmp = GetPath(edge, to-m_col);
					if(pathTmp != null)
					{
						path =  new ArrayList<Integer>(pathTmp);
					}
				}
				if(x+1 < m_row && m_map[x+1][y] != -1 && m_map[x+1][y] != Integer.MAX_VALUE)
				{
					if(m_startPos == m_col + to)
					{
						listPath.add(m_startPos);
						listPath.add(to);
						return listPath;
					}
					pathTmp = GetPath(edge, m_col + to);
					if(pathTmp != null)
					{
						if(path == null || pathTmp.size() < path.size())
						{
							path =  new ArrayList<Integer>(pathTmp);
						}
					}
				}
				if((y-1) >= 0 && m_map[x][y-1] != -1 && m_map[x][y-1] != Integer.MAX_VALUE)
				{
					
					if(m_startPos == to-1)
					{
						listPath.add(m_startPos);
						listPath.add(to);
						return listPath;
					}
					pathTmp = GetPath(edge, to-1);
					if(pathTmp != null)
					{
						if(path == null || pathTmp.size() < path.size())
						{
							path =  new ArrayList<Integer>(pathTmp);
						}
					}
				}
				if(y+1 < m_col && m_map[x][y+1] != -1 && m_map[x][y+1] != Integer.MAX_VALUE)
				{
					if(m_startPos == to+1)
					{
						listPath.add(m_startPos);
						listPath.add(to);
						return listPath;
					}
					pathTmp = GetPath(edge, to+1);
					if(pathTmp != null)
					{
						if(path == null || pathTmp.size() < path.size())
						{
							path =  new ArrayList<Integer>(pathTmp);
						}
					}
				}
				if(path != null)
				{
					path.add(to);
				}
			}
			if(path != null)
				listPath = path;
		}
		return listPath;
	}
}
