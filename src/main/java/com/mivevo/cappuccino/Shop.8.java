package com.mivevo.cappuccino;
import android.graphics.Point;
import android.util.Log;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;
import com.mivevo.path.PathWrapper;
import java.util.List;

public class Shop {
	protected boolean m_bFoundFoodPath ;
	public Cappuccino m_cappuccino;

	public ShopInfo m_shopInfo;
	public PathWrapper m_pathWrapper;

	public int[][] m_map;

	public int[] m_serverOccupyList;



	public class GetPath {
		int idx;
		int to;
		Integer to2;
		CharInfo charInfo;
		DoorInfo doorInfo;
		short status;
		String job;
		List<Integer> listPath;

		public GetPath(int idx, int to, CharInfo charInfo, short status, String job, DoorInfo doorInfo) {
			init(idx, to, null, charInfo, status, job, doorInfo);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status, DoorInfo doorInfo) {
			init(idx, to, null, charInfo, status, "", doorInfo);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status, String job) {
			init(idx, to, null, charInfo, status, job, null);
		}

		public GetPath(int idx, int to, int to2, CharInfo charInfo, short status, String job) {
			init(idx, to, to2, charInfo, status, job, null);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status) {
			init(idx, to, null, charInfo, status, "", null);
		}

		private void init(int idx, int to, Integer to2, CharInfo charInfo, short status, String job, DoorInfo doorInfo) {
			this.idx = idx;
			this.to = to;
			this.charInfo = charInfo;
			this.status = status;
			this.job = job;
			this.doorInfo = doorInfo;
			this.to2 = to2;
		}

		public void getPath() {
			int rand = m_cappuccino.m_util.MakeRand(0, 1);
			if (job.equals("server")) {
				if (status == 202) {
					listPath = m_pathWrapper.getShortestPath(m_map, charInfo.coordinate, rand, to);
				} else {
					// to2 is set only by the constructor that takes a second target. When present,
					// the two-target search is used, except in status 202.
					if (to2 == null) {
						listPath = m_pathWrapper.getShortestPath(m_map, charInfo.coordinate, rand, to);
					} else {
						listPath = m_pathWrapper.getShortestPath2(m_map, charInfo.coordinate, rand, to, to2);
					}
				}
			} else if (job.equals("guest")) {
				listPath = m_pathWrapper.getRandomPathForGuest(m_map, charInfo.coordinate, rand, to);
			} else {
				listPath = m_pathWrapper.getRandomPath(m_map, charInfo.coordinate, rand, to);
			}

			// A null list skips this whole block. An empty list is handled below and, for "server"
			// and "" jobs, returns before the status is set. An empty list for any other job falls
			// through with the character's earlier path left unchanged.
			if (listPath != null) {
				if (listPath.size() != 0) {
					// When the first two steps are the same tile, walking starts at index 1 so the
					// character doesn't spend a step standing still.
					if (listPath.size() == 1) {
						charInfo.pathIdx = 0;
					} else if (listPath.get(0).equals(listPath.get(1))) {
						charInfo.pathIdx = 1;
					} else {
						charInfo.pathIdx = 0;
					}

					// Each tile index becomes a row/column point. With sizeH 10, index 7 gives
					// y=0, x=7, and index 15 gives y=1, x=15%10=5. An index at or beyond
					// sizeH*sizeH matches no row and keeps the default point (0,0).
					charInfo.path = new Point[listPath.size()];
					for (int j = 0; j < listPath.size(); j++) {
						charInfo.path[j] = new Point();
						int path = listPath.get(j);
						// convert the tile index into a row/column position
						for(int i = 0; i < m_shopInfo.sizeH; i++){
							if(path < (m_shopInfo.sizeH*(i+1))) {
								charInfo.path[j].y = i;
								if(i > 0) {
									charInfo.path[j].x = path%(m_shopInfo.sizeH*i);
								}else {
									charInfo.path[j].x = path;
								}
								break;
							}
						}
					}
				} else {
					if (job.equals("server")) {
						// Only server 0 in status 2 shows tooltip 5 when no food path was found.
						// It returns with the status unchanged, so the move is retried later.
						if (idx == 0 && charInfo.status == 2
								&& m_bFoundFoodPath == false) {
							charInfo.m_tooltip = 5;
							charInfo.m_responseTimer = 10;
							if (charInfo.tooltipBtn == null) {
								charInfo.tooltipBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, "01MD_MD_00SETUP",
										0, new IQtButton() {
									@Override
									public boolean onButtonClicked(int nBtnId) {
										m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_11));
										return false;
									}
								});
							}
							return;
						}else {
							charInfo.m_tooltip = 0;
							charInfo.status = status;
							charInfo.isLooking = true;
							return;
						}
					} else if (job.equals("")) {
						charInfo.isLooking = true;
						return;
					}
				}
			}
			charInfo.status = status;

			// Statuses 203 and 206 release this server's slot in m_serverOccupyList. idx must be a
			// valid index into that array.
			if (status == 203 || status == 206) {
				m_serverOccupyList[idx] = -1;
			}

			// A character with no path gets a fallback state. Status 106 moves on to 107 with a
			// 20-tick look. A non-server that came out more than 10000 ms ago is put into 106.
			// Everyone else idles at status 0.
			if(charInfo.path == null) {
				if(status == 106) {
					charInfo.status = 107;
					charInfo.lookingTime = 20;
					charInfo.isLooking = true;
					charInfo.m_responseTimer = 10;
					charInfo.m_tooltip = 3;
				}else if(!job.equals("server") && (System.currentTimeMillis()-charInfo.m_comeoutTime) > 10000){
					charInfo.status = 106;
					charInfo.isLooking = true;
					charInfo.m_responseTimer = 10;
					charInfo.m_tooltip = 3;
				}else {
					charInfo.status = 0;
					charInfo.isLooking = true;
				}
			}

			// The door is reset to status 0 once the path request is handled, unless an earlier
			// return skipped this.
			if(doorInfo != null) {
				doorInfo.status = 0;
			}
		}
	}

	public static class TileObject {
		public static final short NO_IMAGE = -1;
		public Object obj;
		public int nImageId;
		public int posX;
		public int posY;
		public int flip;
		public int flag;
		public int priority;
		public Canvas canvas;

		public TileObject() {
		}

		/**
		 * The button's rect is placed at the tile position before it is stored as the tile's
		 * object.
		 */
		public TileObject(QtButton btn, int px, int py, Canvas canvas) {
			btn.setRect(px, py);
			init(btn, (short) 0, 0, px, py, 0, canvas, 0);
		}

		public TileObject(short imageId, CSprite[] arr, int px, int py, int flip, Canvas canvas) {
			init(arr, imageId, 0, px, py, flip, canvas, 0);
		}

		public TileObject(CSprite[] arr, int px, int py, int flip, Canvas canvas) {
			init(arr, 0, px, py, flip, canvas, 0);
		}

		public TileObject(int nImageId, int px, int py, int flip, Canvas canvas) {
			init(nImageId, px, py, flip, canvas, 0);
		}

		public TileObject(int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(nImageId, px, py, flip, canvas, flag);
		}

		public TileObject(Resource resource, String imgName, int px, int py, int flip, Canvas canvas) {
			init(resource, imgName, px, py, flip, canvas, 0);
		}

		public TileObject(CSprite spr, int px, int py, int flip, Canvas canvas, int flag) {
			init(spr, (short) 0, 0, px, py, flip, canvas, flag);
		}

		public TileObject(Resource resource, String imgName, int px, int py, int flip, Canvas canvas, int flag) {
			init(resource, imgName, px, py, flip, canvas, flag);
		}

		public TileObject(Bitmap bmp, int px, int py, int flip, Canvas canvas, int flag) {
			init(bmp, (short) 0, 0, px, py, flip, canvas, flag);
		}

		/**
		 * When imgName isn't in the image map, the lookup fails, the name is logged, and the tile
		 * keeps its default fields: obj null, image id 0, position 0,0.
		 */
		void init(Resource resource, String imgName, int px, int py, int flip, Canvas canvas, int flag) {
			try {
				int nImageId = resource.m_imagemap.get(imgName);
				init(nImageId, px, py, flip, canvas, flag);
			} catch (Exception x) {
				Log.i("seafood", "imgName : " + imgName);
			}
		}

		void init(int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(null, nImageId, px, py, flip, canvas, flag);
		}

		void init(CSprite[] arr, int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(arr, (short) 0, nImageId, px, py, flip, canvas, flag);
		}

		/**
		 * imageId is accepted but never stored; only nImageId is kept.
		 */
		void init(Object obj, short imageId, int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			this.obj = obj;
			this.nImageId = nImageId;
			posX = px;
			posY = py;
			this.flip = flip;
			this.canvas = canvas;
			this.flag = flag;
		}
	}

	public class Trash {
		public QtButton m_btn;
		public int m_id;
		public int m_posH;
		public int m_posV;
		public int m_sPoint;
		public CSprite m_spr;
		public boolean m_anime;
	}
}
