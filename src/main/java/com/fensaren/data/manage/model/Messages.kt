package com.fensaren.data.manage.model

/**
 * The answer of message_center/v1/user_message/query (MessageCenterApi.queryUserMessages), the
 * user's messages; no caller reads its content.
 */
class Messages
