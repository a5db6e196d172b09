package tools;

import android.support.v4.content.FileProvider;

/**
 * 应用共享文件所用的 FileProvider
 */
public class PermissionsProvider extends FileProvider {
}
