package com.mivevo.cappuccino;

import android.graphics.Point;
import android.graphics.Rect;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shop {
    public Cappuccino m_cappuccino;

    /***************************************************************
     ************************* 리스트 *******************************
     ***************************************************************/
    public HashMap<Integer, List<TileObject>> m_sortMap;						// 타일 적용 list
    /* 문 */
    public List<DoorInfo> m_doorList;										//문 list
    public List<FoodTableInfo> m_foodTableList;								//음식이 쌓이는 테이블 list
    public List<CharInfo> m_serverList;										// 서버 리스트
    /* 게스트 */
    public List<CharInfo> m_guestList;										// 손님 리스트

    /* 요리사가 움직일 수 있는 길이 있는지 체크 */
    protected boolean m_checkFoodTable;
    protected boolean m_bFoundFoodPath = false;
    protected void checkFoodTable() {
        m_bFoundFoodPath = false;

        for(int i=0; i<m_foodTableList.size();i++) {
            FoodTableInfo fti = m_foodTableList.get(i);

            CharInfo cc = m_serverList.get(0);
            cc.path = null;
            int COLUMNINDEX = 0;
            int coordi = getIndexFromPoint(new Point(fti.posH, fti.posV));
            // GetPath writes its result into the server's path field; a null path after the call
            // means the table cannot be reached.
            GetPath getPath = new GetPath(COLUMNINDEX, coordi, m_serverList.get(0), (short) 2);
            getPath.getPath();
            //cc.path == null일때 길이 없는것.
            if(cc.path == null){
                fti.isEnable = false;
            }else{
                fti.isEnable = true;
                // Set when at least one table is reachable and never reset inside the loop, so it
                // reports whether any table has a route.
                m_bFoundFoodPath = true;
            }
        }
        m_checkFoodTable = true;
    }

    /* 의자가 비어 있으면 사용 상태로 바꾸고, 아니면 손님이 다시 자리를 찾게 한다 */
    boolean chairEnableCheck(ChairInfo chairInfo, CharInfo ci, int indexturn) {
        // Each free status maps to its own taken status, status times ten, with 0 mapped to 5; any
        // other value means the chair is taken and the guest resumes looking.
        if(chairInfo.status == 0) {
            chairInfo.status = 5;
            return true;
        }else if(chairInfo.status == 4) {
            chairInfo.status = 40;
            return true;
        }else if(chairInfo.status == 1) {
            chairInfo.status = 10;
            return true;
        }else if(chairInfo.status == 3) {
            chairInfo.status = 30;
            return true;
        }else if(chairInfo.status == 2) {
            chairInfo.status = 20;
            return true;
        }else {
            // With indexturn 1 the guest steps back one path cell before its coordinate is reset,
            // so pathIdx must stay at least 1 here.
            if(indexturn==1) {
                ci.pathIdx--;
            }
            ci.coordinate = getIndexFromPoint(ci.path[ci.pathIdx]);
            ci.status = 0;
            ci.isLooking = true;
            return false;
        }
    }
    void setExit(CharInfo ci, int idx) {
        int max;


        int rand;
        String id;
        int[] idx_arr;
        int bust;
        int hair;
        int face;
        int[] cos ;
        // Only the guest in the last list slot adjusts the list size, by at most one guest per
        // exit, toward getGuestCnt().
        if(idx == (m_guestList.size()-1) ) {
            max = getGuestCnt();
            if(m_guestList.size()>max) {
                // The leaving guest is dropped, so the returns skip the reset below and leave its
                // door status unchanged.
                m_guestList.remove(idx);
                return;
            }else if(m_guestList.size()<max) {
                rand = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_guestMap.size()-1));
                id = m_cappuccino.m_resource.m_guestMap.get(rand);
                idx_arr = getCostumeInfoIdx("guest", id, null);

                int parts_idx = getCharPartsIdx("guest","04hair");
                hair = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

                parts_idx = getCharPartsIdx("guest","02bust");
                bust = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));
                parts_idx = getCharPartsIdx("guest","03face");
                face = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

                // Only slots 1 to 3 hold the chosen bust, face and hair; the other four stay 0.
                cos = new int[7];
                cos[1] = bust;
                cos[2] = face;
                cos[3] = hair;

                // The new guest gets empty sprites and a longer appear value, 100, than a recycled
                // guest's 50.
                CharInfo new_ci = new CharInfo(id,cos,"");
                new_ci.lookingTime = 10;
                new_ci.appear = 100;
                new_ci.cSprites = new CharSprites[getCharActionSize("guest")];
                new_ci.effectNo = getEffectNo(id);
                m_guestList.add(new_ci);
            }
        }

        ci.m_responseTimer = 0;
        ci.m_tooltip = 0;
        m_cappuccino.m_sprite.DeleteSprite(ci.m_sprTooltip);
        ci.m_sprTooltip = null;

        ci.appear = 50;
        ci.lookingTime = 10;
        ci.status = 0;
        ci.coordinate = -1;
        ci.path = null;

        // Reads the list entry rather than ci, so ci must be the guest stored at idx for its
        // sprites to be cleared.
        for(int i=0; i<m_guestList.get(idx).cSprites.length; i++)
            m_guestList.get(idx).cSprites[i] = null;

        // The leaving guest is reused as a fresh random guest instead of being removed, keeping
        // the list size.
        rand = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_guestMap.size()-1));
        id = m_cappuccino.m_resource.m_guestMap.get(rand);
        idx_arr = getCostumeInfoIdx("guest", id, null);

        int parts_idx = getCharPartsIdx("guest","04hair");
        hair = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

        parts_idx = getCharPartsIdx("guest","02bust");
        bust = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));
        parts_idx = getCharPartsIdx("guest","03face");
        face = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

        cos = new int[7];
        cos[1] = bust;
        cos[2] = face;
        cos[3] = hair;

        ci.id = id;
        ci.costumeInfo = cos;

        // Releases the door the guest was bound to before its exit.
        m_doorList.get(ci.myDoorIdx).status = 0;

        ci.effectNo = getEffectNo(id);
    }

    public float m_scrRatio;
    void setTooltip(CharInfo ci, int x, int y) {

        if(ci.m_tooltip != 0) {
            // After 60 ticks the tooltip closes, except tooltip 5, whose timer keeps counting and
            // stays shown.
            if(++ci.m_responseTimer==60 && ci.m_tooltip != 5) {
                ci.m_responseTimer = 0;
                ci.m_tooltip = 0;
                m_cappuccino.m_sprite.DeleteSprite(ci.m_sprTooltip);
                ci.m_sprTooltip = null;
            }
            else if(ci.m_responseTimer >= 10) {
                int nSubY = 0;
                if(ci.m_sprTooltip == null) {

                    switch(ci.m_tooltip) {
                        case 11:
                        case 12:
                        case 13:
                            // Types 11 to 13 pick the pet response sprite numbered 1 to 3.
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07PET_RESPONSE" + (ci.m_tooltip-10), -1, 0, false);
                            break;
                        case 4:
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07GUEST_RESPONSE4_QUIZ", -1, 0, false);
                            break;
                        default:
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07GUEST_RESPONSE" + ci.m_tooltip, 1, 0, true);
                    }
                }

                if(ci.tooltipBtn != null)  {

                    ci.tooltipBtn.setRect(x-30, y-190);
                    Rect rc = ci.tooltipBtn.getRect();

                    // The touch rect is scaled by the screen ratio, since setRect takes drawing
                    // coordinates.
                    rc.left = (int) (rc.left * m_scrRatio);
                    rc.right = (int) (rc.right * m_scrRatio);
                    rc.top = (int) (rc.top * m_scrRatio);
                    rc.bottom = (int) (rc.bottom * m_scrRatio);

                    ci.tooltipBtn.setTouchRect(rc);
                }

                if(ci.m_sprTooltip != null) {
                    TileObject to = new TileObject(ci.m_sprTooltip, x, (y), 0, m_cappuccino.m_canvas, nSubY);
                    if(to != null) {
                        int sortIndex;
                        if(ci.path == null || ci.path.length == 0)
                            sortIndex = ci.coordinate;
                        else {
                            /* 이동 중이면 다음 경로 칸 기준으로 정렬, 경로 끝이면 현재 칸 기준 */
                            Point[] tmpPp = ci.path;
                            int size = tmpPp.length;
                            int pos = ci.pathIdx;
                            // The test pre-increments pos, so when it passes on direction alone
                            // pos can equal size, one past the last path cell; the else branch
                            // decrements pos back to the current cell.
                            if(ci.direction.x == 1 || ci.direction.y==2 || size > ++pos) {
                                sortIndex = getSortIndex(tmpPp[pos].x, tmpPp[pos].y);
                            }else {
                                // tmpPp[--pos].x is evaluated before tmpPp[pos].y, so both
                                // coordinates read the same, already decremented cell.
                                sortIndex = getSortIndex(tmpPp[--pos].x, tmpPp[pos].y);
                            }
                        }
                        // The tooltip shares the character's sort bucket so it is drawn in the
                        // same depth order.
                        List<TileObject> tol = m_sortMap.get(sortIndex);
                        if(tol == null){
                            tol = new ArrayList<TileObject>();
                            m_sortMap.put(sortIndex, tol);
                        }
                        tol.add(to);
                        m_sortMap.put(sortIndex, tol);
                    }
                }
            }
        }
    }
}
