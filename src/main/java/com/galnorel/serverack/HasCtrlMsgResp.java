/*
 * Holds six flags telling whether a control message response exists for power, cooking, child
 * lock, disinfect, drying, and disinfect together with drying. Every flag starts true, the setters
 * change them one at a time, and resetAll() sets all six back to true.
 */
package com.galnorel.serverack;

public class HasCtrlMsgResp {
		/**
		 * The field initializers already make all six flags true before the constructor runs.
		 */
		private boolean mHasPowerCtrlResp = true;
		private boolean mHasCookingCtrlResp = true;
		private boolean mHasChildrenLockCtrlResp = true;
		private boolean mHasDisdisinfectCtrlResp = true;
		private boolean mHasDryingCtrlResp = true;
		/**
		 * Kept apart from the separate disinfect and drying flags; setting it changes neither of
		 * them.
		 */
		private boolean mHasDisinfectAndDryingCtrlResp = true;
		
		/**
		 * mHasCookingCtrlResp is not assigned here; it is still true from its field initializer.
		 */
		public HasCtrlMsgResp() {
			mHasPowerCtrlResp = true;
			mHasChildrenLockCtrlResp = true;
			mHasDisdisinfectCtrlResp = true;
			mHasDryingCtrlResp = true;
			mHasDisinfectAndDryingCtrlResp = true;
		}
		
		public void setHasPowerCtrlResp(boolean hasPowerCtrlResp) {
			this.mHasPowerCtrlResp = hasPowerCtrlResp;
		}
		
		public boolean getHasPowerCtrlResp() {
			return mHasPowerCtrlResp;
		}
		
		public void setHasCookingCtrlResp(boolean hasCookingCtrlResp) {
			this.mHasCookingCtrlResp = hasCookingCtrlResp;
		}
		
		public boolean getHasCookingCtrlResp() {
			return mHasCookingCtrlResp;
		}
		
		public void setHasChildrenLockCtrlResp(boolean hasChildrenLockCtrlResp) {
			this.mHasChildrenLockCtrlResp = hasChildrenLockCtrlResp;
		}
		
		public boolean getHasChildrenLockCtrlResp() {
			return mHasChildrenLockCtrlResp;
		}
		
		/**
		 * Writes the field mHasDisdisinfectCtrlResp, which getHasDisinfectCtrlResp reads back.
		 */
		public void setHasDisinfectCtrlResp(boolean hasDisdisinfectCtrlResp) {
			this.mHasDisdisinfectCtrlResp = hasDisdisinfectCtrlResp;
		}
		
		public boolean getHasDisinfectCtrlResp() {
			return mHasDisdisinfectCtrlResp;
		}

		public void setHasDryingCtrlResp(boolean hasDryingCtrlResp) {
			this.mHasDryingCtrlResp = hasDryingCtrlResp;
		}
		
		public boolean getHasDryingCtrlResp() {
			return mHasDryingCtrlResp;
		}
		
		public void setHasDisinfectAndDryingCtrlResp(boolean hasDisinfectAndDryingCtrlResp) {
			this.mHasDisinfectAndDryingCtrlResp = hasDisinfectAndDryingCtrlResp;
		}
		
		public boolean getHasDisinfectAndDryingCtrlResp() {
			return mHasDisinfectAndDryingCtrlResp;
		}
		
		/**
		 * Covers all six flags, cooking included, so after this call every getter returns true.
		 */
		public void resetAll() {
			mHasPowerCtrlResp = true;
			mHasChildrenLockCtrlResp = true;
			mHasDisdisinfectCtrlResp = true;
			mHasDryingCtrlResp = true;
			mHasDisinfectAndDryingCtrlResp = true;
			mHasCookingCtrlResp = true;
		}
	}
