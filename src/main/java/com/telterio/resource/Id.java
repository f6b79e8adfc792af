/*
 * Six distinct int identifiers filling 2131296256 to 2131296261; chat_video_operation is
 * 2131296259 and chat_audio_operation 2131296260, so line order does not match value order.
 */
package com.telterio.resource;

public final class Id {
    public static final int relation = 2131296256;
    public static final int chat_text_operation = 2131296257;
    public static final int chat_pic_operation = 2131296258;
    public static final int chat_audio_operation = 2131296260;
    public static final int chat_video_operation = 2131296259;
    public static final int share = 2131296261;
}
