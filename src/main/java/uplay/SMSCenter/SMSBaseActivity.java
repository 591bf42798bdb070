/*
 * Loads skin colors and a padding value for activities from a resource package: the installed
 * package whose name contains the skin_name preference, or else the app itself. InitViews looks
 * these resources up by name in that package and stores them in public fields for subclasses to
 * use.
 */
package uplay.SMSCenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.List;

public abstract class SMSBaseActivity extends BaseActivity{
		
    public int backGround;
    public int panel_backGround;
    public int contact_search_panel_padding;
    
    private final static String TAG = "класс SMSBaseActivity";
    
	@Override
	public void InitViews() {
    	String packageName=null;
    	String real_packageName=pref.getString("skin_name");
    	if (real_packageName!=null && real_packageName.length()>0){
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_GIDS);
			// The loop does not break, so when several package names contain the preference value,
			// the last one listed wins.
			for (int i = 0; i < packages.size(); i++) {
				
				if(packages.get(i).packageName.contains(real_packageName)){
					// Any installed package whose name contains it is enough; its full name
					// is the one looked up.
					packageName=packages.get(i).packageName;
				}    		}
			 }
		
		if (packageName==null){
			packageName=this.getPackageName();
		}
    	
    	try {
			Resources mResources=this.getPackageManager().getResourcesForApplication(packageName);
			
			int resID = mResources.getIdentifier("RowBackground", "color", packageName);
			backGround=mResources.getColor(resID);
			resID = mResources.getIdentifier("Panelbackground", "color", packageName);
			panel_backGround=mResources.getColor(resID);
			resID = mResources.getIdentifier("contact_search_panel_padding", "string", packageName);
			// A missing or non-numeric padding string falls back to 0.
			try{contact_search_panel_padding=Integer.parseInt(mResources.getString(resID));
			}catch(Exception e){  contact_search_panel_padding=0;
			}
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

}
