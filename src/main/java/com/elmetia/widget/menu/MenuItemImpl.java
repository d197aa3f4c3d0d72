/*
 * Holds plain values for Android's MenuItem interface, for use in the custom ItemMenu. The setters
 * store fields and return the item for chaining, and the getters read them back. Action views,
 * action providers, submenus and context-menu info are not supported, and those methods return
 * null or false. The share menu fills in an icon, a title and an id equal to the item's index in
 * its key list.
 */
package com.elmetia.widget.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class MenuItemImpl implements MenuItem{
    private int itemId;
    private int groupId;
    private int order;
    private CharSequence title;
    private CharSequence titleCondensed;
    private Drawable icon;
    private Intent intent;
    private char numericShortcut;
    private char alphabeticShortcut;
    private boolean checkable;
    private boolean checked;
    /**
     * visible and enabled start true, so a new item is shown and enabled; every other field starts
     * at its Java default.
     */
    private boolean visible = true;
    /**
     * subMenuPresent is private and never assigned in this class, so hasSubMenu reports false, in
     * line with getSubMenu returning null.
     */
    private boolean subMenuPresent;
    private boolean enabled = true;
    /**
     * The context is held for the item's lifetime and is used only to resolve resource ids in the
     * int overloads of setTitle and setIcon.
     */
    private Context context;
    private OnMenuItemClickListener menuItemClickListener;
    private Object tag;
    public MenuItemImpl(Context context){
    	this.context = context;
    }
	@Override
	public int getItemId() {
		return itemId;
	}
	
	/**
	 * The owner assigns the id; the share menu uses the item's position in its key list.
	 */
	public void setItemId(int itemId){
		this.itemId = itemId;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}
	
	public void setGroupId(int groupId){
		this.groupId = groupId;
	}
	
	@Override
	public int getOrder() {		
		return order;
	}
	
	public void setOrder(int order){
		this.order = order;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int title) {
		// The string is resolved once here and stored, so the title does not follow later resource
		// changes.
		this.title = context.getString(title);
		return this;
	}

	@Override
	public CharSequence getTitle() {		
		return title;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		this.titleCondensed = title;
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return titleCondensed;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		// Resource id 0 is ignored and leaves any earlier icon in place instead of clearing it.
		if(iconRes != 0){
			this.icon = context.getResources().getDrawable(iconRes);
		}
		return this;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		this.numericShortcut = numericChar;
		this.alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		this.numericShortcut = numericChar;
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		this.alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return this.checkable;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	
	@Override
	public boolean hasSubMenu() {
		return this.subMenuPresent;
	}


	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	/**
	 * Unlike the setters above, these action setters return null, so a chained call after one of
	 * them throws NullPointerException.
	 */
	@Override
	public MenuItem setActionProvider(ActionProvider paramActionProvider) {
		return null;
	}

	@Override
	public MenuItem setActionView(View paramView) {
		return null;
	}

	@Override
	public MenuItem setActionView(int paramInt) {
		return null;
	}

	/**
	 * The show-as-action flag is not stored.
	 */
	@Override
	public void setShowAsAction(int paramInt) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int paramInt) {
		return null;
	}

	@Override
	public MenuItem setOnActionExpandListener(
			OnActionExpandListener paramOnActionExpandListener) {
		return null;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		// The listener is stored for invoke(), and setting a new one replaces the earlier one.
		this.menuItemClickListener = listener;
		return this;
	}

	/** Tells the item's own click listener, if any; true when it handled the click. */
	public boolean invoke() {
		return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(this);
	}
	
	/**
	 * The tag is any object the owner attaches; the item itself never reads it.
	 */
	public void setTag(Object tag){
	    this.tag = tag;
	}
	
	public Object getTag(){
	    return tag;
	}

}
