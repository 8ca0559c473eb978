/*
 * Answers permission checks by re-reading the stored user JSON under the "user" key on each call
 * and caching the parsed UserInfo in userInfo, which setUserInfo and clearUserInfo also write.
 */
package app.common.util

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import preference.PreferenceStore

object UserPermissionUtil {
    var userInfo: UserInfo? =null
        private set

    suspend fun checkNoPermission(permission: String,hasFeature: Boolean = true): Boolean{
        val context = Utils.getApp()
        val userInfoStr: String? =
            PreferenceStore.get(context, "user", "") as String?
        val info = if (StringUtils.isEmpty(userInfoStr))null
        else try {
            GsonUtils.fromJson(userInfoStr, UserInfo::class.java)
        }catch (e: Exception){
            null
        }
        userInfo = info

        // A missing feature, an empty or unparsable stored user, or an absent permission list all
        // count as lacking permission.
        return if(!hasFeature) true
        else info?.user?.permissions?.contains(permission) != true
    }
    suspend fun checkPermission(permission: String,hasFeature: Boolean = true) = !checkNoPermission(permission,hasFeature)

    fun setUserInfo(userInfo: UserInfo?){
        this.userInfo = userInfo
    }
    fun clearUserInfo(){
        this.userInfo = null
    }
}
