/*
 * Chooses the sound channel for a store notification. Call-waiter and order-ready always use fixed
 * channels. New-order and add-items channels depend on the order's operate_source, and any unknown
 * or null source is treated as in-store POS.
 */
package app.utils

import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.utils.SoundChannelId

/**
 * 声音通道映射工具类
 * 负责根据事件类型和 CustomData 确定对应的声音通道 ID
 */
object SoundChannelMapper {

	fun getFenveTixChannel(): SoundChannelId {
		// 呼叫服务员固定使用 CALL_WAITER_GUEST_IN_STORE 通道
		return SoundChannelId.CALL_WAITER_GUEST_IN_STORE
	}

	/**
	 * 获取订单就绪通知的声音通道
	 * 订单准备好后固定使用 ORDER_READY_KDS
	 */
	fun getOrderReadyKdsChannel(): SoundChannelId {
		// 订单就绪固定使用 ORDER_READY_KDS 通道
		return SoundChannelId.ORDER_READY_KDS
	}

	/**
	 * 根据 operate_source 获取追加菜品的声音通道
	 */
	fun getAddItemsChannel(customData: CustomData): SoundChannelId? {
		// A null source becomes "", which falls to the POS branch. Callers must accept null for
		// the online sources.
		return when (customData.operate_source ?: "") {
			"kiosk", "e-menu" -> SoundChannelId.ADD_ITEMS_GUEST_IN_STORE  // 顾客在店
			"applet", "h5", "online_ordering" -> null  // 线上不播放声音
			else -> SoundChannelId.ADD_ITEMS_IN_STORE_POS            // 默认店内 POS
		}
	}

	/**
	 * 根据 operate_source 获取对应的订单通道
	 */
	fun getNewOrderChannelForSource(operateSource: String?): SoundChannelId {
		return when (operateSource ?: "") {
			"applet", "h5", "online_ordering" -> SoundChannelId.NEW_ORDER_ONLINE  // 线上顾客
			"kiosk", "e-menu" -> SoundChannelId.NEW_ORDER_GUEST_IN_STORE     // 顾客在店
			else -> SoundChannelId.NEW_ORDER_IN_STORE_POS           // 默认店内 POS
		}
	}

	/**
	 * 根据 operate_source 获取新订单的声音通道
	 */
	fun getNewOrderChannel(customData: CustomData): SoundChannelId {
		// Delegates to getNewOrderChannelForSource, so both entry points share one mapping.
		return getNewOrderChannelForSource(customData.operate_source)
	}
}
