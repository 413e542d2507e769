/*
 * Exposes a backup/restore plugin service that takes all its behaviour from the SDK base class.
 */
package com.coloros.screenrecorder.backup;

import com.heytap.backup.sdk.component.BRPluginService;

public class ScreenRecorderBRPluginService extends BRPluginService {
    //只需要继承 BRPluginService, 其他未做任何处理
}
