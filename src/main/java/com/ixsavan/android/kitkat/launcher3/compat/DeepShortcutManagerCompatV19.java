/*
 * Reads the app shortcuts that installed apps declare in an XML resource named in their launch
 * activity's meta-data, and turns each valid entry into a ShortcutInfoCompatV19. query inspects
 * either one package or every installed package. For each, it opens that app's XML, checks that
 * the root element is "shortcuts", and passes each child start tag to a parser looked up by tag
 * name. ShortcutParser reads one shortcut's attributes, labels and icon from the app's resources,
 * then sends its nested intent and categories tags to IntentParser and CategoriesParser. Both
 * write into the same info object. A shortcut is kept only if it is enabled, passes any id filter,
 * and has a short label, an icon and an intent whose target activity is enabled and exported.
 */
package com.ixsavan.android.kitkat.launcher3.compat;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.ixsavan.android.kitkat.launcher3.ShortcutSupport;
import com.ixsavan.android.kitkat.launcher3.shortcuts.ShortcutRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The query methods delegate to query, which parses the shortcuts XML on every call. Pinning,
 * unpinning and starting shortcuts have empty bodies here.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DeepShortcutManagerCompatV19 extends DeepShortcutManagerCompat {
	protected static final String TAG = "DeepShortcutManager";
	/**
	 * Meta-data key on an app's launch activity. Its int value is the id of the shortcuts XML
	 * inside that app's own resources.
	 */
	private static final String META_DATA_APP_SHORTCUTS_KEY = "android.app.shortcuts";
	private static final String TAG_SHORTCUTS = "shortcuts";
	private static final String TAG_CATEGORIES = "categories";
	private static final String TAG_SHORTCUT = "shortcut";
	private static final String TAG_INTENT = "intent";

	/**
	 * Attributes read from an intent element by IntentParser. The getAttribute helpers look each
	 * one up in three namespaces.
	 */
	private static final String ATTR_TARGET_PACKAGE = "targetPackage";
	private static final String ATTR_TARGET_CLASS = "targetClass";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_ACTION = "action";
	private static final String ATTR_NAME = "name";

	/**
	 * Attributes read from each shortcut element by ShortcutParser.
	 */
	private static final String ATTR_SHORTCUT_DISABLED_MESSAGE = "shortcutDisabledMessage";
	private static final String ATTR_ENABLED = "enabled";
	private static final String ATTR_SHORTCUT_LONG_LABEL = "shortcutLongLabel";
	private static final String ATTR_SHORTCUT_SHORT_LABEL = "shortcutShortLabel";
	private static final String ATTR_SHORTCUT_ID = "shortcutId";

	/**
	 * Stores the context in the inherited mContext. Every package-manager lookup and each
	 * ShortcutInfoCompatV19 built below depends on it.
	 */
	DeepShortcutManagerCompatV19(Context context) {
		super();
		mContext = context;

	}

	/**
	 * Skips events until the first start tag so the caller can read from the root element. It
	 * throws if the document ends first or if the root name differs. For example, a root named
	 * "menu" when "shortcuts" is expected is rejected.
	 */
	protected static final void beginDocument(XmlPullParser parser, String firstElementName) throws IOException,
	XmlPullParserException {
		int type;
		while ((type=parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			;
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found "+parser.getName()+", expected "+firstElementName);
		}
	}

	/**
	 * Tries the android namespace, then res-auto, then no namespace. A result equal to the default
	 * counts as "not found" and moves on to the next lookup. If all three miss, the default is
	 * returned. For example, android:enabled="false" with default true returns false at once.
	 */
	protected static boolean getAttributeBooleanValue(final XmlResourceParser parser, String attribute,
			boolean defaultValue) {
		boolean value=parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", attribute, defaultValue);

		if (value==defaultValue) {
			value=parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", attribute, defaultValue);

			if (value==defaultValue) {
				value=parser.getAttributeBooleanValue(null, attribute, defaultValue);
			}
		}

		return value;
	}

	/**
	 * Follows the same lookup order as the boolean helper, with a result equal to the default
	 * treated as absent. Callers pass 0, so any real resource id ends the search.
	 */
	protected static int getAttributeResourceValue(final XmlResourceParser parser, String attribute,
			int defaultValue) {
		int value=parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", attribute, defaultValue);

		if (value==defaultValue) {
			value=parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", attribute, defaultValue);

			if (value==defaultValue) {
				value=parser.getAttributeResourceValue(null, attribute, defaultValue);
			}
		}

		return value;
	}

	/**
	 * Unlike the two helpers above, this one uses null rather than a default as the "not found"
	 * signal. A missing attribute in all three namespaces yields null.
	 */
	protected static String getAttributeValue(final XmlResourceParser parser, String attribute) {
		String value=parser.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);

		if (value==null) {
			value=parser.getAttributeValue("http://schemas.android.com/apk/res-auto", attribute);

			if (value==null) {
				value=parser.getAttributeValue(null, attribute);
			}
		}

		return value;
	}

	@Override
	public List queryForShortcutsContainer(ComponentName component, List ids, UserHandleCompat user) {
		// The component's package limits the scan to one app, and its class name is later checked
		// against that app's launch activity. A null component leaves packageName null, so every
		// installed package is scanned.
		return query(9, component!=null ? component.getPackageName() : null, component, ids, user);
	}

	@Override
	public List queryForPinnedShortcuts(String packageName, UserHandleCompat user) {
		// Passes no component and no id list, so every valid shortcut of the package is returned.
		return query(2, packageName, null, null, user);
	}

	@Override
	public List queryForFullDetails(String packageName, List shortcutIds, UserHandleCompat user) {
		// Limits the package's shortcuts to those whose shortcutId appears in shortcutIds.
		return query(11, packageName, null, shortcutIds, user);
	}

	@Override
	public List queryForAllShortcuts(UserHandleCompat user) {
		// A null package name sends query down the all-packages path, where no id filter is
		// applied.
		return query(11, null, null, null, user);
	}

	@Override
	public boolean hasHostPermission() {
		// Both status methods return fixed true values.
		return true;
	}

	@Override
	public boolean wasLastCallSuccess() {
		return true;
	}

	@Override
	public void pinShortcut(ShortcutRequest request) {
	}

	@Override
	public void unpinShortcut(ShortcutRequest request) {
	}

	@Override
	public void startShortcut(String packageName, String id, String sourceBounds, Rect opts, Bundle startActivityOptions,
			UserHandleCompat user) {
	}

	/**
	 * Returns the drawable already stored on the two known info types and null for any other type.
	 * A SecurityException or IllegalStateException from the getter also yields null.
	 */
	@Override
	public Drawable getShortcutIconDrawable(ShortcutInfoCompat shortcutInfo, int density) {
		try {
			if (shortcutInfo instanceof ShortcutInfoCompatV19) {
				return ((ShortcutInfoCompatV19) shortcutInfo).getIconDrawable();
			}
			if (shortcutInfo instanceof ShortcutInfoCompatLocal) {
				return ((ShortcutInfoCompatLocal) shortcutInfo).getIconDrawable();
			}
		} catch (SecurityException|IllegalStateException e) {
		}

		return null;
	}

	@Override
	public void onShortcutsChanged(List shortcuts) {
		return;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private List query(int flags, String packageName, ComponentName component, List ids, UserHandleCompat user) {
		// When the shared support switch is off, nothing is parsed and an empty list is returned.
		if (ShortcutSupport.supported==false) {
			return Collections.EMPTY_LIST;
		}
		final List shortcutsInfo=new ArrayList();

		// rank counts only accepted shortcuts, so ranks run 0..n-1 without gaps. For example, with
		// three shortcut elements where the second is disabled, the other two get ranks 0 and 1.
		int rank=0;

		if (packageName!=null) {
			try {
				// For an unknown package, getPackageInfo throws NameNotFoundException. The outer
				// catch handles it and an empty list is returned.
				if (mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)==null) {
					return shortcutsInfo;
				}

				try {
					Intent mainIntent=mContext.getPackageManager().getLaunchIntentForPackage(packageName);

					if (mainIntent==null) {
						return shortcutsInfo;
					}

					// GET_META_DATA is needed so that metaData is filled in. Without it, the
					// shortcuts key could never be found.
					ActivityInfo tempActivityInfo=mContext.getPackageManager().getActivityInfo(mainIntent.getComponent(), PackageManager.GET_META_DATA);

					if (tempActivityInfo==null ||
							tempActivityInfo.metaData==null) {
						return shortcutsInfo;
					}

					try {
						// If a component was given and its class is not the app's launch activity,
						// the throw skips parsing. The list then comes back empty.
						if (tempActivityInfo!=null &&
								component!=null &&
								component.getClassName()!=null &&
								mainIntent.getComponent().getClassName().equals(component.getClassName())==false) {
							throw new Exception();
						}

						Bundle metaData=tempActivityInfo==null ? null : tempActivityInfo.metaData;

						if (metaData!=null && metaData.containsKey(META_DATA_APP_SHORTCUTS_KEY)==true) {
							final int xmlResourceId=metaData.getInt(META_DATA_APP_SHORTCUTS_KEY);

							// The XML id belongs to the target app, so its resources must come
							// from getResourcesForApplication, not from the launcher's context.
							Resources res=mContext.getPackageManager().getResourcesForApplication(packageName);

							final XmlResourceParser parser=res.getXml(xmlResourceId);
							beginDocument(parser, TAG_SHORTCUTS);
							// The root's depth marks where the loop stops: an END_TAG at this
							// depth is the closing "shortcuts" tag.
							final int depth=parser.getDepth();

							HashMap shortcutsMap=getShortcutsElementsMap(res, packageName, tempActivityInfo);

							// ShortcutParser consumes a shortcut's children and leaves the parser
							// on that shortcut's end tag, so the next call moves on to its
							// sibling. With the root at depth 1 and shortcuts at depth 2, the loop
							// ends on the depth-1 end tag.
							while (((parser.next()!=XmlPullParser.END_TAG || parser.getDepth()>depth)) &&
									parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
								if (parser.getEventType()!=XmlPullParser.START_TAG) {
									continue;
								}

								// Child tags other than "shortcut" have no parser, so null comes
								// back and rank is not advanced.
								ShortcutInfoCompatV19 newShortcutInfo=parseAndAddNode(parser, shortcutsMap, rank,
										ids, mainIntent);

								if (newShortcutInfo==null) {
									continue;
								}

								shortcutsInfo.add(newShortcutInfo);
								rank++;
							}
							parser.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This path returns its own ArrayList even when it is empty.
			return shortcutsInfo;
		}

		// Without a package, every installed package with a launch intent and shortcut meta-data
		// is parsed. ids is passed as null, so no id filtering applies.
		List<PackageInfo> applicationsList=mContext.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);

		if (applicationsList!=null) {
			for (PackageInfo packageInfo : applicationsList) {
				if (packageInfo==null) {
					continue;
				}

				packageName=packageInfo.packageName;

				try {
					Intent mainIntent=mContext.getPackageManager().getLaunchIntentForPackage(packageName);

					if (mainIntent==null) {
						continue;
					}

					ActivityInfo tempActivityInfo=mContext.getPackageManager().getActivityInfo(mainIntent.getComponent(), PackageManager.GET_META_DATA);

					if (tempActivityInfo==null || tempActivityInfo.metaData==null) {
						continue;
					}

					try {
						Bundle metaData=tempActivityInfo==null ? null : tempActivityInfo.metaData;

						if (metaData!=null && metaData.containsKey(META_DATA_APP_SHORTCUTS_KEY)==true) {
							final int xmlResourceId=metaData.getInt(META_DATA_APP_SHORTCUTS_KEY);

							Resources res=mContext.getPackageManager().getResourcesForApplication(packageName);

							final XmlResourceParser parser=res.getXml(xmlResourceId);
							beginDocument(parser, TAG_SHORTCUTS);
							final int depth=parser.getDepth();

							// Resets rank for each package, so each app's shortcuts are numbered
							// from 0.
							rank=0;
							HashMap shortcutsMap=getShortcutsElementsMap(res, packageName, tempActivityInfo);

							ShortcutInfoCompatV19 newShortcutInfo=null;
							
							while (((parser.next()!=XmlPullParser.END_TAG || parser.getDepth()>depth)) &&
									parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
								if (parser.getEventType()!=XmlPullParser.START_TAG) {
									continue;
								}

								newShortcutInfo=parseAndAddNode(parser, shortcutsMap, rank,
										null, mainIntent);

								if (newShortcutInfo==null) {
									continue;
								}

								shortcutsInfo.add(newShortcutInfo);
								rank++;
							}
							parser.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// When nothing was found across all packages, the shared immutable empty list is returned
		// instead of the new list.
		if (shortcutsInfo.size()>0) {
			return shortcutsInfo;
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * Parser for a tag nested inside one shortcut. It writes into the info object it was built
	 * with and returns that same object.
	 */
	protected interface ShortcutTagParser
	{
		public ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo parseAndAdd(XmlResourceParser parser);
	}

	/**
	 * Parser for a direct child of the root. It returns a finished shortcut, or null if the
	 * element does not qualify.
	 */
	protected interface ShortcutsTagParser
	{
		public ShortcutInfoCompatV19 parseAndAdd(XmlResourceParser parser,
				int rank, List ids, Intent intent);
	}

	/**
	 * One instance serves every shortcut of a package and shares that package's resources and
	 * launch activity.
	 */
	protected class ShortcutParser implements ShortcutsTagParser
	{
		private final Resources mRes;
		private final String mAppPackageName;
		private final ActivityInfo mTempActivityInfo;
		/**
		 * Rebuilt on each parseAndAdd so that the nested parsers are bound to the shortcut
		 * currently being read.
		 */
		private HashMap mShortcutElements;

		public ShortcutParser(Resources res, String packageName, ActivityInfo tempActivityInfo) {
			mRes=res;
			mAppPackageName=packageName;
			mTempActivityInfo=tempActivityInfo;
		}

		public ShortcutInfoCompatV19 parseAndAdd(XmlResourceParser parser,
				int rank, List ids, Intent intent) {

			ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo newShortcutInfo=new ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo();

			// An icon of 0 means none was given. enabled defaults to true, so a missing attribute
			// keeps the shortcut.
			final int icon=getAttributeResourceValue(parser, ATTR_ICON, 0);
			final boolean enabled=getAttributeBooleanValue(parser, ATTR_ENABLED, true);
			final String shortcutId=getAttributeValue(parser, ATTR_SHORTCUT_ID);
			final int shortcutShortLabelResId=getAttributeResourceValue(parser, ATTR_SHORTCUT_SHORT_LABEL, 0);
			final int shortcutLongLabelResId=getAttributeResourceValue(parser, ATTR_SHORTCUT_LONG_LABEL, 0);
			final int shortcutDisabledMessageResId=getAttributeResourceValue(parser, ATTR_SHORTCUT_DISABLED_MESSAGE, 0);
			// The short label starts as null to mark it as required. The long label and disabled
			// message fall back to empty strings.
			String shortcutShortLabel=null;
			String shortcutLongLabel="";
			String shortcutDisabledMessage="";

			boolean allValuesExist=true;

			if (shortcutShortLabelResId!=0) {
				shortcutShortLabel=mRes.getString(shortcutShortLabelResId);
			} else {
				allValuesExist=false;
			}

			if (shortcutLongLabelResId!=0) {
				shortcutLongLabel=mRes.getString(shortcutLongLabelResId);
			}

			if (shortcutDisabledMessageResId!=0) {
				shortcutDisabledMessage=mRes.getString(shortcutDisabledMessageResId);
			}

			Drawable shortcutDrawable=null;

			// If the icon resource cannot be loaded, the app icon of the launch intent's package
			// is used instead. If that also fails, the icon stays null and the shortcut is
			// rejected.
			if (icon!=0) {
				try {
					shortcutDrawable=mRes.getDrawable(icon);
				} catch (Exception e) {
					try {
						shortcutDrawable=mContext.getPackageManager().getApplicationIcon(intent.getPackage());
					} catch (Exception e2) {
						shortcutDrawable=null;
					}
				}
			}

			if (shortcutDrawable==null) {
				allValuesExist=false;
			} else {
				newShortcutInfo.setIconDrawable(shortcutDrawable);
			}

			if (shortcutShortLabel==null) {
				allValuesExist=false;
			}

			// With an id list present, a shortcut whose id is missing or null is dropped.
			if (ids!=null && ids.contains(shortcutId)==false) {
				allValuesExist=false;
			}

			if (enabled==false) {
				allValuesExist=false;
			}

			// Fields are filled and children parsed even for rejected shortcuts. This is because
			// the loop below must still consume this element up to its end tag.
			newShortcutInfo.setAppPackageName(mAppPackageName);

			newShortcutInfo.setRank(rank);
			newShortcutInfo.setShortcutId(shortcutId);
			newShortcutInfo.setShortLabel(shortcutShortLabel);
			newShortcutInfo.setLongLabel(shortcutLongLabel);
			newShortcutInfo.setDisabledMessage(shortcutDisabledMessage);
			newShortcutInfo.setComponentName(intent.getComponent());

			mShortcutElements=getShortcutElementsMap(mRes, mAppPackageName, mTempActivityInfo, newShortcutInfo);

			// Depth is taken at the shortcut's start tag. The loop ends on its matching end tag,
			// leaving the parser where query expects it.
			final int depth=parser.getDepth();

			try {
				while (parser.next()!=XmlPullParser.END_TAG || parser.getDepth()>depth) {
					if (parser.getEventType()!=XmlPullParser.START_TAG) {
						continue;
					}

					ShortcutTagParser shortcutTagParser=(ShortcutTagParser) mShortcutElements.get(parser.getName());

					if (shortcutTagParser!=null) {
						// Each nested parser returns the same info object it was given, so this
						// reassignment keeps newShortcutInfo pointing at the shared instance.
						newShortcutInfo=shortcutTagParser.parseAndAdd(parser);
					} else {
						try {
							throw new RuntimeException("Invalid intent item "+parser.getName());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception  e) {
				e.printStackTrace();
			}

			// The wrapper is discarded when any check failed or when no intent element produced a
			// reachable target.
			ShortcutInfoCompatV19 shortcutInfoCompatV19=new ShortcutInfoCompatV19(mContext, newShortcutInfo);

			if (allValuesExist==false || newShortcutInfo.getIntent()==null) {
				shortcutInfoCompatV19=null;
			}

			return shortcutInfoCompatV19;
		}
	}

	protected HashMap getShortcutsElementsMap(Resources res, String packageName, ActivityInfo tempActivityInfo) {
		HashMap shortcutsParsersMap=new HashMap();

		shortcutsParsersMap.put(TAG_SHORTCUT, new ShortcutParser(res, packageName, tempActivityInfo));

		return shortcutsParsersMap;
	}

	protected HashMap getShortcutElementsMap(Resources res, String packageName, ActivityInfo tempActivityInfo,
			ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo shortcutInfo) {
		HashMap shortcutElementsMap=new HashMap();

		shortcutElementsMap.put(TAG_INTENT, new IntentParser(res, packageName, tempActivityInfo, shortcutInfo));
		shortcutElementsMap.put(TAG_CATEGORIES, new CategoriesParser(res, packageName, tempActivityInfo, shortcutInfo));

		return shortcutElementsMap;
	}

	protected ShortcutInfoCompatV19 parseAndAddNode(XmlResourceParser parser, HashMap shortcutsParsers,
			int rank, List ids, Intent intent) {
		ShortcutsTagParser shortcutTagParser=(ShortcutsTagParser) shortcutsParsers.get(parser.getName());

		if (shortcutTagParser==null) {
			return null;
		}

		return shortcutTagParser.parseAndAdd(parser, rank, ids, intent);
	}

	protected class CategoriesParser implements ShortcutTagParser
	{
		private final Resources mRes;
		private final String mAppPackageName;
		private final ActivityInfo mTempActivityInfo;
		private ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo mShortcutInfo;

		public CategoriesParser(Resources res, String packageName, ActivityInfo tempActivityInfo,
				ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo shortcutInfo) {
			mRes=res;
			mAppPackageName=packageName;
			mTempActivityInfo=tempActivityInfo;
			mShortcutInfo=shortcutInfo;
		}

		/**
		 * This relies on an intent element having been parsed earlier in the same shortcut.
		 * addCategory returns that same intent, which is stored back.
		 */
		public ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo parseAndAdd(XmlResourceParser parser) {
			String category=getAttributeValue(parser, ATTR_NAME);

			if (TextUtils.isEmpty(category)==false) {
				mShortcutInfo.setIntent(mShortcutInfo.getIntent().addCategory(category));
			}

			return mShortcutInfo;
		}
	}

	protected class IntentParser implements ShortcutTagParser
	{
		private final Resources mRes;
		private final String mAppPackageName;
		private final ActivityInfo mTempActivityInfo;
		private ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo mShortcutInfo;

		public IntentParser(Resources res, String packageName, ActivityInfo tempActivityInfo,
				ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo shortcutInfo) {
			mRes=res;
			mAppPackageName=packageName;
			mTempActivityInfo=tempActivityInfo;
			mShortcutInfo=shortcutInfo;
		}

		/**
		 * The three raw attributes are read before parseIntent, because parseIntent advances the
		 * parser through this element's nested tags.
		 */
		public ShortcutInfoCompatV19.ShortcutInfoCompatV19ShortcutInfo parseAndAdd(XmlResourceParser parser) {

			AttributeSet attrs=Xml.asAttributeSet(parser);

			String action=getAttributeValue(parser, ATTR_ACTION);
			String targetPackage=getAttributeValue(parser, ATTR_TARGET_PACKAGE);
			String targetClass=getAttributeValue(parser, ATTR_TARGET_CLASS);

			Intent shortcutIntent=null;

			try {
				// Parsing uses the launcher's own resources. A parse error leaves the intent null,
				// which the lookups below then handle.
				shortcutIntent=Intent.parseIntent(mContext.getResources(), parser, attrs);
			} catch (XmlPullParserException e) {
				shortcutIntent=null;
				e.printStackTrace();
			} catch (IOException e) {
				shortcutIntent=null;
				e.printStackTrace();
			}

			try {
				// When all three attributes are present but the parsed intent lacks a component or
				// an action, an explicit intent is rebuilt. For example, action "A", package "p"
				// and class "p.Main" give Intent("A") aimed at p/p.Main. Categories and extras
				// from the parse are not carried over.
				if (shortcutIntent!=null &&
						action!=null &&
						targetPackage!=null &&
						targetClass!=null &&
						(shortcutIntent.getComponent()==null ||
						shortcutIntent.getAction()==null)) {
					shortcutIntent=new Intent(action);

					shortcutIntent.setPackage(targetPackage);
					shortcutIntent.setComponent(new ComponentName(targetPackage, targetClass));

				}
			} catch (Exception e) {

			}

			try {
				// A missing activity throws NameNotFoundException, and a disabled or unexported
				// one is rejected by the throw below. Either case moves on to the fallbacks.
				ActivityInfo shortcutActivityInfo=mContext.getPackageManager().getActivityInfo(shortcutIntent.getComponent(), PackageManager.MATCH_DEFAULT_ONLY);

				if (shortcutActivityInfo.isEnabled()==false ||
						shortcutActivityInfo.exported==false) {
					throw new Exception();
				} else if (mShortcutInfo.getIntent()==null) {
					mShortcutInfo.setIntent(shortcutIntent);
				}
			} catch (Exception e) {
				// Fall back to the launcher activity name under the target package, then under the app's own package
				try {
					// Without a target package, the first fallback is skipped straight to the
					// app's own package.
					if (targetPackage==null) {
						throw new Exception();
					}

					// Pairs the target package with the launch activity's class name, taken from
					// the meta-data lookup in query.
					ComponentName componentName=new ComponentName(targetPackage, mTempActivityInfo.name);

					ActivityInfo shortcutActivityInfo=mContext.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);

					if (shortcutActivityInfo.isEnabled()==false ||
							shortcutActivityInfo.exported==false) {
						throw new Exception();
					}

					shortcutIntent.setComponent(componentName);

					if (mShortcutInfo.getIntent()==null) {
						mShortcutInfo.setIntent(shortcutIntent);
					}
				} catch (Exception e2) {
					try {
						// The last fallback uses the launch activity itself. If it also fails, no
						// intent is set and ShortcutParser drops the shortcut.
						ComponentName componentName=new ComponentName(mTempActivityInfo.packageName, mTempActivityInfo.name);

						ActivityInfo shortcutActivityInfo=mContext.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);

						if (shortcutActivityInfo.isEnabled()==false ||
								shortcutActivityInfo.exported==false) {
							throw new Exception();
						}

						shortcutIntent.setComponent(componentName);

						if (mShortcutInfo.getIntent()==null) {
							mShortcutInfo.setIntent(shortcutIntent);
						}
					} catch (Exception e3) {
					}
				}
			}

			return mShortcutInfo;
		}
	}


}
