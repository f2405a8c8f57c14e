/*
 * Application subclass that, after HTApplication's own startup, sets up the FileDownloader library
 * with a UI post interval of 20 and a sub-package size of 1; any failure is only printed.
 */
package org.cocos2dx.TerransForce;

import com.zaltevel.channel.HTApplication;
import com.liulishuo.filedownloader.FileDownloader;
import org.ixbetra.util.Downloader;

public class IxbetraApplication extends HTApplication
{

	@Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            FileDownloader.init(getApplicationContext());
            FileDownloader.setGlobalPost2UIInterval(20);
            FileDownloader.setGlobalHandleSubPackageSize(1);
            Downloader.Init(getApplicationContext());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
}
