/*
 * Serializable data holder for one parent node of the organization tree. It holds the display
 * flags for arrows, counts and default collapsing, plus the child entries shown under the node.
 */
package com.welmerex.mobileark.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 机构树每一个父节点
 */
public class OrgLinearBean implements Serializable {

 
    public int id;
    public String name;
    public int imgResId;
    public String num;
    public boolean isSelectAll;// 点击全选按钮时改变状态

    public boolean isShowArrow = false;
    public boolean isShowNum;// 是否在箭头后（左边）显示人员数
    public boolean isShowRightArrow = false;// 是否在右边使用三角形
    public boolean isDefaultCollapse = false;// 是否默认折叠
    public List<OrgLinearChildBean> childList = new ArrayList<OrgLinearChildBean>();

 

}
