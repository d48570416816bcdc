/*
 * Describes one shared-file folder and decides, per user role, whether its files may be
 * downloaded, uploaded or deleted. Each role reads its own int mask: role 1 uses permissionSub,
 * role 4 uses permissionMem, role 2 uses permissionVip, and role 5 ORs the Sub and Mem masks
 * together. Any other role gets false. The three has*Permission methods pass selectors 1, 2 and 3
 * to getBitValue. Deletion is also granted outright to the folder's creator, or to the uploader
 * when that is the signed-in user.
 */
package com.dravivan.basePro.service.entity.sharefile;

import com.dravivan.basePro.service.impl.ServiceManager;

import java.io.Serializable;

public class ShareFileDir implements Serializable
{
	private static final long serialVersionUID = 3530463492904134430L;

	/**
	 * isSelfVisible compares all three masks against this value.
	 */
	public static final int PERMISSION_DISIBLE=0;

	public static final int PERMISSION_VISIBLE=1;

	private String id;

	private String name;

	private String orgId;

	/**
	 * Permission masks for role 4, role 2 and role 1 users respectively; getBitValue shows how
	 * each right is read from them.
	 */
	private int permissionMem;

	private int permissionVip;

	private int permissionSub;

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPermissionMem() {
		return permissionMem;
	}

	public void setPermissionMem(int permissionMem) {
		this.permissionMem = permissionMem;
	}

	public int getPermissionVip() {
		return permissionVip;
	}

	public void setPermissionVip(int permissionVip) {
		this.permissionVip = permissionVip;
	}

    public int getPermissionSub() {
        return permissionSub;
    }

    public void setPermissionSub(int permissionSub) {
        this.permissionSub = permissionSub;
    }

    /**
     * 所有权限均为禁止时返回 true
     * @return
     */
	public boolean isSelfVisible(){
	    // Only exact zeros count here. A mask holding any other value, even one with unrelated
	    // bits set, makes this false.
	    if(permissionSub==PERMISSION_DISIBLE &&
                permissionMem==PERMISSION_DISIBLE && permissionVip==PERMISSION_DISIBLE)
	        return true;
        else
            return false;
    }

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

    /**
     * 是否有下载权限
     *
     * @param role 0保留 1预览用户 2vip 3管理员(网页版组长) 4组员 5预览用户+组长
     * @return
     */
	public boolean hasDownloadPermission(int role)
    {
		boolean bRet = false;

		if(role==1){
            bRet = getBitValue(permissionSub, 1) == 1?true:false;
        } else if(role==4){
            bRet = getBitValue(permissionMem, 1) == 1?true:false;
        } else if(role==2){
            bRet = getBitValue(permissionVip, 1) == 1?true:false;
        } else if(role==5){
            // For role 5 a right held by either mask is enough. For example, Sub=0 and Mem=4 ORs
            // to 4, and 4>>2=1, so download is allowed.
            int bits = permissionSub | permissionMem;
            bRet = getBitValue(bits,1)==1?true:false;
        }

		return bRet;
	}

    /**
     * 是否有上传权限
     * @param role 0保留 1预览用户 2vip 3管理员(网页版组长) 4组员 ,5预览+组长
     * @return
     */
	public boolean hasUploadPermission(int role)
    {
		boolean bRet = false;
		if(role==1){
            bRet = getBitValue(permissionSub, 2) == 1?true:false;
        } else if(role==4){
            bRet = getBitValue(permissionMem, 2) == 1?true:false;
        } else if(role==2){
            bRet = getBitValue(permissionVip, 2) == 1?true:false;
        } else if(role==5){
            int bits = permissionSub | permissionMem ;
            bRet = getBitValue(bits,2)==1?true:false;
        }

		return bRet;
	}

    /**
     * 是否有删除权限
     * @param role 0保留 1预览用户 2vip 3管理员(网页版组长) 4组员,5 预览用户+组长
     * @param isCreater 是否为隶属文件夹创建者
     * @return
     */
    public boolean hasDeletePermission(int role, boolean isCreater, int uploaderUid)
    {
        boolean bRet = false;
        // Creator or uploader identity is checked before any mask. The uploader check compares
        // against the signed-in id from the auth service.
        if (isCreater||ServiceManager.getInstance().getIAuthService().getSelfId()==uploaderUid) {
            bRet = true;
        } else {
            if(role==1){
                bRet = getBitValue(permissionSub, 3) == 1?true:false;
            } else if(role==4){
                bRet = getBitValue(permissionMem, 3) == 1?true:false;
            } else if(role==2){
                bRet = getBitValue(permissionVip, 3) == 1?true:false;
            } else if(role==5){
                int bits = permissionSub | permissionMem ;
                bRet = getBitValue(bits,3)==1?true:false;
            }
        }
        return bRet;
    }

	/**
	 * Selector 1 yields (data>>2) truncated to a byte, so it equals 1 only for values 4 to 7.
	 * Selector 2 yields bit 1, and any other selector yields bit 0. For data=6 (binary 110):
	 * selector 1 gives 1, selector 2 gives 1 and selector 3 gives 0, so download and upload are
	 * allowed but delete is not.
	 */
	private int getBitValue(int data, int index)
	{
		byte res = 0;
		
		if(index == 1)
		{
			res = (byte)((data>>2)&0xff);
		}
		else if(index == 2)
		{
			res = (byte) ((data&2)>>1);
		}else {
            res = (byte)(data&1);
        }
		return res;
	}
	
	// 判断是否可以上传、下载、删除
	// permissionMem：
	//bit1: 组长	组员    领导  
	//bit2: 上传	  0      1
	//bit3: 下载	  0      1
	//bit4: 删除	  0	     0
    //节点对组员（4）只开放“下载”
	//permissionVip:
	// bit1: 下载文件: 1=允许, 0=禁止,  用于控制控制【只读权限】
	// bit2: 上传文件: 1=允许, 0=禁止,  控制【读写权限】
	// bit3: 删除文件: 1=允许, 0=禁止,  控制【管理权限】
    private boolean hasOperationPermission(int role)
    {
    	boolean bRet = false;
		// Here the whole mask must equal 1, not a single bit. Roles 4 and above read
		// permissionMem, role 2 reads permissionVip, and every other role gets false.
		if (role >= 4)
		{
			//组员下载权限
		    bRet = permissionMem == 1?true:false;
		} else if (role == 2) {
			//VIP用户
			bRet = permissionVip==1?true:false;
		}
		
    	return bRet;
    }
}
