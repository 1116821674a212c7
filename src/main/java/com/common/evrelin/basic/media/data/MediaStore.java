/*
 * Shares the result request code and one static audio-callback slot.
 */
package com.common.evrelin.basic.media.data;

import com.common.evrelin.basic.media.activity.AudioActivity;

public class MediaStore
{
    public static final int REQUESTCODE = 0x01;
    
    public static AudioActivity.AudioAcquire acquire;

}
