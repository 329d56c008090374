/*
 * Static helpers in two groups. For coroutines, claimSlot hands out SlotWaiter objects by swapping
 * a DispatchedContinuation's slot through Unsafe. dispatchResult then resumes a continuation with
 * a waiter's value or failure, optionally between updateThreadContext and restoreThreadContext,
 * which fold the ContextChain with the combiner constants. For the invitation dialog,
 * showInviteDialog builds the views in code, styles buttons through createThemedButton, and wires
 * listeners that share one updater, one activation callback and flags held in single-element
 * arrays. Small utilities cover nullable equality, int binary search, version parsing, lazy list
 * building, stack-trace trimming and visibility.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydero.synco.MainActivity;
import com.sydero.synco.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.Unsafe;

public abstract class InviteUi {
    /**
     * updateThreadContext returns noThreadElements when there is nothing to install, and
     * restoreThreadContext does nothing when it receives it. countAll, findOne and updateState are
     * the operations passed to ContextChain.fold and differ only in their byte codes.
     */
    public static Handle lastResult; public static final Symbol resumeToken =new Symbol("RESUME_TOKEN",(byte)3); public static final int[] emptyIntArray =new int[0]; public static final Object[] emptyObjectArray =new Object[0]; public static final Handle emptyHandle =new Handle(null,null, null); public static final Symbol noThreadElements =new Symbol("NO_THREAD_ELEMENTS",(byte)3); public static final CombinerOp countAll =new CombinerOp((byte)5); public static final CombinerOp findOne =new CombinerOp((byte)6); public static final CombinerOp updateState =new CombinerOp((byte)7);
    /**
     * A null receiver equals only null. binarySearchInts needs the first length entries sorted
     * ascending, and returns key's index or minus (insertion point + 1).
     */
    public static boolean equalsNullable(Object receiver,Object other) { if (receiver==null) return other==null; return receiver.equals(other); } public static final int binarySearchInts(int[] array, int length, int key) { int low=0, high=length-1; while (low<=high) {
    // Since + binds tighter than >>>, this is (low + high) >>> 1, and the unsigned shift keeps the
    // midpoint right even if the sum overflows. Example: {2, 5, 9}, length 3, key 6: mid 1 (5 < 6)
    // sets low 2, then mid 2 (9 > 6) sets high 1, and the result is -3.
    int mid= low + high >>> 1; int midVal=array[mid]; if (midVal<key) { low=mid+1; } else {
        if (midVal<=key) return mid; high = mid-1; } } return -(low+1); } public static Button createThemedButton(MainActivity activity, LinearLayout root, String text, boolean primary) {
		Button b=new Button(activity); b.setText(text); b.setTextSize(15); b.setTextColor(activity.textColor());
		b.setAllCaps(false); b.setMinHeight(activity.dp(48)); b.setMinimumHeight(activity.dp(48)); b.setMinWidth(0);
		b.setMinimumWidth(0); b.setPadding(activity.dp(14),activity.dp(10),activity.dp(14),activity.dp(10));
		b.setBackgroundTintList(null); b.setStateListAnimator(null); b.setElevation(activity.dp(1));
		int accent=MainActivity.colorPalette[activity.palette];
		b.setBackground(new RippleDrawable(ColorStateList.valueOf(ColorUtil.withAlpha(accent,0.10f)), ColorUtil.roundedBackground(activity,16,false), null));
		b.setTextColor(new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, new int[0]},new int[]{ColorUtil.withAlpha(activity.textColor(),0.32f), activity.textColor()}));
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); p.topMargin=activity.dp(6); p.bottomMargin=activity.dp(10); root.addView(b,p);
		// This branch sets the final look. Primary buttons get a solid fill with 16 dp corners and
		// white text, and the fill color depends on isDarkTheme. Secondary buttons become
		// transparent and flat, at size 14 with text at 60 percent alpha.
		if (primary) {
			GradientDrawable g=new GradientDrawable(); g.setColor(activity.isDarkTheme()?0xff3a4b5c:0xff2e4557); g.setCornerRadius(activity.dp(16));
			b.setBackground(g); b.setTextColor(Color.WHITE);
		} else {
			b.setBackgroundColor(Color.TRANSPARENT); b.setElevation(0); b.setTextSize(14);
			b.setTextColor(ColorUtil.withAlpha(activity.textColor(),0.6f));
		} return b; } public static final void checkParallelism(int value) { if (value>=1) { return; } else {
		// Zero and negative levels go to ThrowHelper with the value appended to the message; 1 or
		// more returns silently.
		ThrowHelper.throwIllegalArgument(value,"Expected positive parallelism level, but got ");
	} } public static final SlotWaiter claimSlot(ContinuationParams resume) {
		// A resume that is not a DispatchedContinuation always gets a fresh waiter in mode 1.
		if (!(resume instanceof DispatchedContinuation)) return new SlotWaiter(resume,1); DispatchedContinuation s=(DispatchedContinuation) resume;
		Symbol token= ColorUtil.takenMarker; long offset= DispatchedContinuation.offset; SlotWaiter reusable=null; Unsafe u;
		claim: while (true) { u=UnsafeHolder.unsafe; Object val=u.getObjectVolatile(s,offset);
			// An empty slot takes the token directly, and with no waiter to reuse the method ends
			// by creating a fresh waiter in mode 2.
			if (val==null) { u.putObjectVolatile(s,offset,token); break; }
			// A stored SlotWaiter is swapped for the token by compare-and-swap. The inner loop
			// retries only while the slot still holds that same waiter; any other change restarts
			// the outer loop so the new value is classified again.
			if (val instanceof SlotWaiter) { do { u=UnsafeHolder.unsafe; if (u.compareAndSwapObject(s, DispatchedContinuation.offset,val,token)) { reusable=(SlotWaiter) val; break claim; } } while (u.getObjectVolatile(s,offset)==val); continue; }
			// a claimed slot or a stored failure keeps the loop waiting
			if (val!=token && !(val instanceof Throwable)) { ThrowHelper.throwIllegalStateWith("Inconsistent state ",val); return null; }
		}
		if (reusable!=null) { long stateOffset=SlotWaiter.stateOffset; Object state=u.getObjectVolatile(reusable,stateOffset);
			// A CancelState carrying a handle means the old waiter is woken instead of reused, and
			// a new mode-2 waiter is returned. Otherwise its count and state are reset and the
			// same object is handed back.
			if (state instanceof CancelState && ((CancelState) state).handle!=null) { reusable.wake(); } else {
				u.putIntVolatile(reusable,SlotWaiter.countOffset,536870911); u.putObjectVolatile(reusable,stateOffset, Markers.claimed);
				SlotWaiter result=reusable; if (result!=null) return result; } }
		return new SlotWaiter(resume,2); } public static Version parseVersion(String receiver) {
			// Null or blank input gives null. The whole string must match three dot-separated
			// numbers plus an optional dash suffix: "2.10.3-beta" gives Version(2, 10, 3, "beta"),
			// "2.10.3" gives an empty suffix, and "2.10" gives null. A number too large for int
			// makes Integer.parseInt throw NumberFormatException.
			if (receiver==null || StringUtil.isBlank(receiver)) { return null; } Matcher matcher=Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(receiver);
			if (matcher.matches()) { String majorStr=matcher.group(1); if (majorStr!=null) { int major=Integer.parseInt(majorStr);
				String minorStr=matcher.group(2); if (minorStr!=null) { int minor=Integer.parseInt(minorStr); String patchStr=matcher.group(3);
					if (patchStr!=null) { int patch=Integer.parseInt(patchStr); String suffix=(matcher.group(4)!=null)?matcher.group(4):""; return new Version(major,minor,patch, Objects.requireNonNull(suffix)); } } } } return null; }
    public static ContextChain wrapContext(ContextElement self,ContextChain context) {
        return ContextUtil.plus(self, context); } public static final Object appendToList(Object receiver, Object element) {
        // Builds a list lazily. The first element comes back as is, the second promotes the pair
        // into a new ArrayList, and later elements are added in place. Example: null+a gives a,
        // a+b gives [a, b], and [a, b]+c grows that same list to [a, b, c].
        if (receiver==null) { return element; }
        else {
            if (receiver instanceof ArrayList) { ((ArrayList) receiver).add(element); return receiver; }
            else { ArrayList newList=new ArrayList(4); newList.add(receiver); newList.add(element); return newList; } } } public static final void restoreThreadContext(ContextChain context,Object oldState) {
		if (oldState!=noThreadElements) { if (!(oldState instanceof ObjectSlots)) { context.fold(null,findOne);
			throw new ClassCastException(); } ThreadSlot [] slots=((ObjectSlots) oldState).delegates; int last=slots.length-1; if (last>=0) { ThreadSlot ref=slots[last]; throw null; } } } public static final void dispatchResult(SlotWaiter waiter, ContinuationParams resumeHost, boolean forceIntrinsic) {
		// A non-null exception is wrapped in a FailureResult, so the continuation gets either that
		// wrapper or the plain value in a single resumeWith call.
		Object rawValue=waiter.getState(); Throwable exception=waiter.getExceptionOrNull(rawValue); Object finalResult=(exception!=null)?new FailureResult(exception): waiter.getSuccessfulResult(rawValue);
		// With forceIntrinsic, the host's continuation is resumed under the thread context saved
		// in its countOrElement. The finally block restores the previous state even if resumeWith
		// throws.
		if (forceIntrinsic) {
			// With forceIntrinsic, resumeHost must be a DispatchedContinuation or the cast throws.
			DispatchedContinuation slot=(DispatchedContinuation) resumeHost; ContinuationBase delegateCont=slot.continuation; Object hostSavedState=slot.countOrElement;
			ContextChain delegateContext=delegateCont.context; Object prevState=updateThreadContext(delegateContext,hostSavedState);
			if (prevState!=noThreadElements) { ColorUtil.resumeChain(delegateCont,delegateContext); }
			try { delegateCont.resumeWith(finalResult); } finally { restoreThreadContext(delegateContext,prevState); } } else { resumeHost.resumeWith(finalResult); } }
    public static void trimStackTrace(RuntimeException self, String commonPrefix) {
        // The loop records the last frame whose class name equals commonPrefix exactly, then drops
        // that frame and all frames before it. Example: [A, P, B, P, C] with P gives index 3,
        // leaving [C]. With no match the index stays -1 and the trace is kept whole.
        StackTraceElement[] stackTrace=self.getStackTrace(); int size=stackTrace.length; int firstPrefixIndex=-1; for (int i=0; i<size; i++) { String name=stackTrace[i].getClassName(); if (commonPrefix.equals(name)) firstPrefixIndex=i; } self.setStackTrace(Arrays.copyOfRange(stackTrace, firstPrefixIndex+1, size)); } public static void showInviteDialog(MainActivity activity) {
        SessionManager clock=activity.clock; LinearLayout root=new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL); root.setPadding(activity.dp(24),activity.dp(12),activity.dp(24),activity.dp(16));
        root.setBackgroundColor(activity.backgroundColor()); ImageView logo=new ImageView(activity);
        logo.setImageResource(R.drawable.synco_icon);
        LinearLayout.LayoutParams logoParams=new LinearLayout.LayoutParams(activity.dp(64),activity.dp(64)); logoParams.bottomMargin=activity.dp(20);
        root.addView(logo,logoParams); TextView title=ColorUtil.textView(activity,"Synco",42,false);
        root.addView(title); TextView subtitle=ColorUtil.textView(activity,"让节奏，以光影自然流动。",14,false);
        subtitle.setTextColor(ColorUtil.withAlpha(activity.textColor(),0.6f)); subtitle.setPadding(0,activity.dp(8),0,activity.dp(28));
        root.addView(subtitle); TextView statusLine=ColorUtil.textView(activity,"一份邀请，解锁更多。",17,false);
        statusLine.setPadding(0,0,0,activity.dp(20)); root.addView(statusLine);
        EditText input=new EditText(activity); input.setSingleLine(); input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setTypeface(Typeface.MONOSPACE);
        // The caps and no-suggestion flags only shape the keyboard; this filter is what limits the
        // text to 96 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(96)});
        root.addView(input); input.setTextSize(15); input.setTextColor(activity.textColor());
        input.setHintTextColor(ColorUtil.withAlpha(activity.textColor(),0.4f));
        input.setPadding(activity.dp(14),activity.dp(12),activity.dp(14),activity.dp(12));
        input.setBackground(ColorUtil.roundedBackground(activity,14,false));
        input.setMinHeight(activity.dp(48)); Button activateButton=createThemedButton(activity,root,"解锁所有功能",true);
        Button restoreButton=createThemedButton(activity,root,"恢复使用资格",false); Button generateButton=createThemedButton(activity,root,"生成邀请码",true);
        TextView inviteCodeView=ColorUtil.textView(activity,"",19,false); inviteCodeView.setTypeface(Typeface.MONOSPACE);
        inviteCodeView.setTextIsSelectable(true); inviteCodeView.setPadding(0,activity.dp(16),0,activity.dp(16));
        root.addView(inviteCodeView); Button shareButton=createThemedButton(activity,root,"分享邀请码",false);
        // Single-element arrays let the listeners share and change the busy and recovery-input
        // flags, and reach the dialog through dialogRef, which is filled in only at the create
        // call below.
        Button recoveryCodeButton=createThemedButton(activity,root,"资格与恢复码",false); boolean[] busy=new boolean[]{false};
        boolean[] inputIsRecovery=new boolean[]{false}; AlertDialog[] dialogRef=new AlertDialog[1];
        InvitationUiUpdater updateUi=new InvitationUiUpdater(clock,logo,title,subtitle,statusLine,inputIsRecovery,input,activateButton,restoreButton,generateButton,inviteCodeView,shareButton,recoveryCodeButton,busy,dialogRef,activity);
        ActivationCallback onActivated=new ActivationCallback(busy,input,updateUi,activity);
        activateButton.setOnClickListener(new ActivateClickListener(input,activity,inputIsRecovery,busy,updateUi,clock,onActivated));
        restoreButton.setOnClickListener(new RestoreClickListener(inputIsRecovery,input,updateUi));
        generateButton.setOnClickListener(new GenerateClickListener(busy,updateUi,clock,onActivated));
        shareButton.setOnClickListener(new InviteShareListener(clock,activity));
        // This first updateUi.run() happens before the dialog exists, so dialogRef[0] is still
        // null during it.
        recoveryCodeButton.setOnClickListener(new QualificationMenuClickListener(updateUi,onActivated,clock,activity,busy)); updateUi.run();
        // The title depends on clock.isUnlocked(). The positive button has no listener, so
        // pressing it just dismisses the dialog and fires DialogDismissListener.
        ScrollView scrollView=new ScrollView(activity); scrollView.addView(root); dialogRef[0]=new AlertDialog.Builder(activity).setTitle(clock.isUnlocked()?"邀请朋友":"免费邀请").setView(scrollView).setPositiveButton("完成",null).create();
        dialogRef[0].setOnDismissListener(new DialogDismissListener(activity)); dialogRef[0].show(); ColorUtil.trackDialog(activity,dialogRef[0]); }
	public static final Object threadContextElements(ContextChain context) {
		// Folding from 0 with countAll yields the Integer count that updateThreadContext expects.
		Object oldState=context.fold(0,countAll);
		return oldState; }
	public static final Object updateThreadContext(ContextChain context,Object countOrElement) {
		if (countOrElement==null)  countOrElement=threadContextElements(context);
		// The identity check matches autoboxed zeros because Integer.valueOf caches small values.
		// A zero count returns the sentinel, meaning nothing is installed.
		if (countOrElement==Integer.valueOf(0)) return noThreadElements;
		// A nonzero count sizes an ObjectSlots that the updateState fold fills, and that result is
		// what restoreThreadContext later receives; a non-Integer value throws ClassCastException.
		if (countOrElement instanceof Integer) return context.fold(new ObjectSlots(((Number) countOrElement).intValue(), context),updateState);
		else throw new ClassCastException();}
	public static final void throwOnFailure(Object self) {
		// A FailureResult's exception is rethrown as is, checked or not, and any other value
		// returns normally. setVisible uses GONE for false, so a hidden view also gives up its
		// layout space.
		try { if (self instanceof FailureResult) throw ((FailureResult) self).exception; } catch (Throwable failure) { throw sneakyThrow(failure); } } public static void setVisible(View receiver,boolean visible) { if (visible) { receiver.setVisibility(View.VISIBLE); } else receiver.setVisibility(View.GONE);}
	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so no cast runs and the original throwable propagates; the RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
