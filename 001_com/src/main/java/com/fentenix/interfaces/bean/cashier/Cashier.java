/*
 * Keeps one shared cashier state for a payment: the order's fee info, its pay types, recharge
 * types, account details, balance and bound bank cards. Server data comes in through the notify
 * methods, and most of them rebuild filterPaytypeList by keeping only pay types whose final price
 * for the current fee reaches their Minpayfee. Because that filter prices with currFeeinfoSchema,
 * notifyFeeInfo should run before notifyPayTypeInfo. Getters expose the current selections and
 * computed prices. notifyClean empties the state and drops the shared instance, so the next
 * instance() call starts fresh.
 */
package com.fentenix.interfaces.bean.cashier;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.utils.ArithUtils;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cashier {
	/**
	 * Built lazily by instance() and set back to null by notifyClean or destroy.
	 */
	private static Cashier singleton;

	// 已绑定的银行卡
	private List bankCardBinds = new ArrayList();

	// 基本账号和订单信息
	private Account_Schema account = new Account_Schema();
	/**
	 * Set by notifyFeeInfo; the order getters return "" while it is null.
	 */
	private Order_Schema order;
	/**
	 * Reset to false by notifyPayTypeInfo and read by isSupportWallet.
	 */
	private boolean supportWallet = false;

	// 费用信息
	private List feeinfoList = new ArrayList();

	// 当前默认付款的费用信息
	private Feeinfo_Schema currFeeinfoSchema;

	// 支付类型
	private List paytypeList = new ArrayList();
	
	// 过滤支付类型    
	private List filterPaytypeList = null;
	
	// 当前选中的支付类型
	private Paytype_Schema currPaytypeSchema;
	//充值
	private List chargetypeList = new ArrayList();
	
	// 普通支付
	public static final int PAY = 1;

	// 充值面板
	public static final int CHARGE = 0;
	
	// 快捷支付
	public final static int ONECLICKPAY = 20;
	
	
	/**
	 * Checks for null again inside the class lock so that two threads arriving together build only
	 * one instance.
	 */
	public static Cashier instance() {
		if (singleton == null) {
			synchronized (Cashier.class) {
				if (singleton == null) {
					singleton = new Cashier();
				}
			}
		}
		return singleton;
	}
	public List getmChargetypeSchema(){
		return chargetypeList;
	}

	public Paytype_Schema getmCurrPaytypeSchema() {
		return currPaytypeSchema;
	}

	public List getmFilterPaytypeSchema() {
		if (filterPaytypeList == null) {
			filterPaytypeList = new ArrayList();
		}
		return filterPaytypeList;
	}

	public Feeinfo_Schema getmCurrFeeinfoSchema() {
		if (currFeeinfoSchema == null) {
			currFeeinfoSchema = new Feeinfo_Schema();
		}
		return currFeeinfoSchema;
	}

	public List getmFeeinfoSchema() {
		if (feeinfoList == null) {
			feeinfoList = new ArrayList();
		}
		return feeinfoList;
	}

	public List getmPaytypeSchema() {
		if (paytypeList == null) {
			paytypeList = new ArrayList();
		}
		return paytypeList;
	}

	/**
	 * Clears the fee list before the null check, so a null order leaves no fee entries but keeps
	 * the previous currFeeinfoSchema.
	 */
	public void notifyFeeInfo(Order_Schema order) {
		if (feeinfoList != null) {
			feeinfoList.clear();
		}
		this.order = order;
		if (order == null) {
			return;
		}
		if (order.Feeinfo != null) {
			feeinfoList.add(order.Feeinfo);
		}
		if (feeinfoList != null && !feeinfoList.isEmpty()) {
			currFeeinfoSchema = (Feeinfo_Schema) feeinfoList.get(0);
		}
	}

	/**
	 * Copies the order's pay types, makes the first one current, then filters them. If the current
	 * type survives the filter, it is repointed at the filtered entry with the same PayType. order
	 * must not be null here.
	 */
	public void notifyPayTypeInfo(Order_Schema order) {

		if (filterPaytypeList != null) {
			filterPaytypeList.clear();
		} else {
			filterPaytypeList = new ArrayList();
		}

		if (paytypeList != null) {
			paytypeList.clear();
		} else {
			paytypeList = new ArrayList();
		}
		
		if (order.PaytypeList != null) {
			for (int i = 0; i < order.PaytypeList.length; i++) {
				Paytype_Schema payTypeSchema = order.PaytypeList[i];
				paytypeList.add(payTypeSchema);
			}
		}

		if (paytypeList != null && !paytypeList.isEmpty()) {
			currPaytypeSchema = (Paytype_Schema) paytypeList.get(0);
		}
		
		// 是否支持钱包
		supportWallet = false;
		
		// Yields null when there are no pay types, and the loop below is then skipped.
		filterPaytypeList = filterByMinPayfee(paytypeList);
		
		if(filterPaytypeList != null){
			for(Object p : filterPaytypeList){
				Paytype_Schema payTypeSchema = (Paytype_Schema) p;
				if(payTypeSchema.PayType == currPaytypeSchema.PayType) {
					currPaytypeSchema = payTypeSchema;
					break;
				}
			}
		}
	}
	
	/**
	 * 快捷支付
	 */
	public void nofityChargeTypeInfo(Paytype_Schema[] mPaytypeList){
		if (chargetypeList != null) {
			chargetypeList.clear();
		} else {
			chargetypeList = new ArrayList();
		}
		if (mPaytypeList != null) {
			for (int i = 0; i < mPaytypeList.length; i++) {
				Paytype_Schema payTypeSchema = mPaytypeList[i];
				chargetypeList.add(payTypeSchema);
			}
		}
		// Replaces the list with a new filtered list, or with null when it is empty; getChargeType
		// handles the null.
		chargetypeList = this.filterChargeable(chargetypeList);
	}
	
	/**
	 * 获取充值的面值
	 */
	public List getChargeValueWith(Paytype_Schema typeSchema) {
		return PayConfigHelper.getInstance().getChargeList(typeSchema);
	}
	
	/**
	 * 点卡过滤
	 */
	private static List filterChargeable(List list) {
		if (list == null || list.isEmpty())
			return null;
		List t1 = Collections.unmodifiableList(list);
		List t2 = new ArrayList(t1.size());
		
		Iterator it = t1.iterator();
		Paytype_Schema payTypeSchema = null;
		List chargeLists = null;
		while (it.hasNext()) {
			payTypeSchema = (Paytype_Schema) it.next();
			if (payTypeSchema != null) {
				chargeLists = PayConfigHelper.getInstance().getChargeList(
						payTypeSchema);
				if (chargeLists != null && chargeLists.size() != 0)
					t2.add(payTypeSchema);
			}
		}
		return t2;
	}

	/**
	 * Sets the lists and account to null and drops the singleton; the lazy getters and
	 * notifyAccountChanged(Resource_Schema[]) recreate what they need if this object is still
	 * used.
	 */
	public void notifyClean() {
		feeinfoList.clear();
		feeinfoList = null;
		paytypeList.clear();
		paytypeList = null;
		if (chargetypeList != null)
			chargetypeList.clear();
		chargetypeList = null;
		account = null;
		
		singleton = null;
	}

	/**
	 * Only drops the shared reference and leaves this object's state as it is.
	 */
	public static synchronized void destroy(){
		singleton = null;
	}
	
	/**
	 * An index outside feeinfoList throws inside the try and is only logged, so the previous fee
	 * and filter stay in place.
	 */
	public void notifyFeeSelectChanged(int position) {
		try {
			currFeeinfoSchema = (Feeinfo_Schema) feeinfoList.get(position);
			
			filterPaytypeList = filterByMinPayfee(paytypeList);
		} catch (Exception e) {
			Logger.error("notifyFeeSelectChanged error, e=" + e.getLocalizedMessage());
		}
	}
	/**
	 * 解帮卡通知
	 */
	public void notifyAccountChangedCardBind(String[] bindids) {
		if (bindids == null || bindids.length ==0) {
			return;
		}
		if(bankCardBinds == null || bankCardBinds.isEmpty()){
			return;
		}
		// 按绑定ID记录对应的卡，移除时不依赖会变化的索引
		int size = bankCardBinds.size();
		// If two cards share a bindid, the map keeps the later one.
		Map<String, PaySchemaBean> map = new HashMap<String, PaySchemaBean>(bankCardBinds.size());
		
		for(int i=0; i<size; i++){
			PaySchemaBean bean = (PaySchemaBean) bankCardBinds.get(i);
			if(bean != null && !TextUtils.isEmpty(bean.bindid)){
				map.put(bean.bindid, bean);
			}
		}
		
		try {
			//开始循环解帮卡
			for (String bindid : bindids) {
				if (!TextUtils.isEmpty(bindid) && map.containsKey(bindid))
					bankCardBinds.remove(map.get(bindid));
			}
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
		// Removing cards changes no price, but both lists are rebuilt so callers see fresh lists.
		filterPaytypeList = filterByMinPayfee(paytypeList);
		chargetypeList = filterChargeable(chargetypeList);
	}

	/**
	 * 余额变化通知
	 */
	public void notifyAccountChanged(Account_Schema accountSchema) {
		if (accountSchema == null)
			return;
		account.LoginName = accountSchema.LoginName;
		account.AccountID = accountSchema.AccountID;
		account.ResrcList = accountSchema.ResrcList;
		account.NoPwdLimit = accountSchema.NoPwdLimit;
		account.AccountType = accountSchema.AccountType;
		account.AStatus = accountSchema.AStatus;
		account.tips = accountSchema.tips;
		// Stored as text, so a limit of 300 is saved as "300".
		PayConfigHelper.getInstance().put("no_pwd",
				accountSchema.NoPwdLimit + "");
		// A null RechrTypeList keeps the one already held.
		if (accountSchema.RechrTypeList != null) {
			account.RechrTypeList = accountSchema.RechrTypeList;
		}
		try {
			if (bankCardBinds != null) // 该列表可能为空
				bankCardBinds.clear();
			// A resource of type 10 is parsed as the balance and one of type 20 as the card list.
			// A non-numeric balance throws and ends the loop, so entries after it are not read.
			for (int i = 0; account.ResrcList != null && i < account.ResrcList.length; i++) {
				if (accountSchema.ResrcList[i].ResrcType == 10) {
					balance = Integer.parseInt(account.ResrcList[i].ResrcInfo);
				}
				if (account.ResrcList[i].ResrcType == 20) {
					bankCardBinds = parseBankCards(account.ResrcList[i].ResrcInfo);
				}
			}
		} catch (NumberFormatException e) {
		}
		filterPaytypeList = filterByMinPayfee(paytypeList);
	}

	/**
	 * 用户选择支付方式通知
	 */
	public void notifyPayTypeSelChanged(Paytype_Schema paytypeSchema) {
		currPaytypeSchema = paytypeSchema;
	}
	
	/**
	 * 余额变化通知
	 */
	public void notifyAccountChanged(Resource_Schema[] resrcList) {
		if (bankCardBinds != null)
			bankCardBinds.clear();
		if (resrcList == null || resrcList.length == 0)
			return;
		
		// account may be null after notifyClean.
		if (account == null)
			account = new Account_Schema();
		account.ResrcList = resrcList;
		try {
			//重置所有参数
			if (bankCardBinds != null) // 该列表可能为空
				bankCardBinds.clear();
			
			for (int i = 0; i < account.ResrcList.length; i++) {
				if (account.ResrcList[i].ResrcType == 10) {
					balance = Integer.parseInt(account.ResrcList[i].ResrcInfo);
				}
				if (account.ResrcList[i].ResrcType == 20) {
					bankCardBinds = parseBankCards(account.ResrcList[i].ResrcInfo);
				}
			}
		} catch (NumberFormatException e) {
		}
		filterPaytypeList = filterByMinPayfee(paytypeList);
	}
	
	/**
	 * 绑卡列表解析
	 */
	private static ArrayList parseBankCards(String fmtString) {
		ArrayList bankCardbinds = new ArrayList();
		if ((fmtString == null) || (fmtString.trim().length() > 0) ? false : true) {
			return bankCardbinds;
		}
		if (TextUtils.isEmpty(fmtString)) {
			return bankCardbinds;
		}
		String cards[] = fmtString.split("&");
		if (cards == null || cards.length == 0) {
			return bankCardbinds;
		}
		for (String card : cards) {
			try {
				String params[] = card.split(",");
				PaySchemaBean bindBankCard = new PaySchemaBean();
				bindBankCard.bindid = params[0];
				bindBankCard.bankname = params[1];
				bindBankCard.cardtype = params[2];
				final String cardno = params[3];
				bindBankCard.lastno = cardno.length() > 4 ? cardno
						.substring(cardno.length() - 4) : cardno;
				if (params.length == 5) {
					bindBankCard.ifentrustpay = Integer.valueOf(params[4]);
				}
				bankCardbinds.add(bindBankCard);
			} catch (Exception e) {
			}

		}
		return bankCardbinds;
	}
	
	
	/**
	 * Returns null for an empty input, otherwise a new list. A type is kept when getFinalPay for
	 * it is at least its Minpayfee. With no current fee, getFinalPay returns -1, so only types
	 * with a Minpayfee of -1 or less pass.
	 */
	private List filterByMinPayfee(List list){
		if (list == null || list.isEmpty())
			return null;
		List t1 = Collections.unmodifiableList(list);
		List t2 = new ArrayList(t1.size());
		
		Iterator it = t1.iterator();
		Paytype_Schema payTypeSchema;
		while (it.hasNext()) {
			payTypeSchema = (Paytype_Schema) it.next();
			if (payTypeSchema != null && (getFinalPay(payTypeSchema) >= payTypeSchema.Minpayfee))
				t2.add(payTypeSchema);
		}
		return t2;
	}
	public long getBalance() {
		return balance;
	}

	public int getNoPwdLimit() {
		return account.NoPwdLimit;
	}

	public String getAppName() {
		if (order == null) {
			return "";
		}
		return order.AppName;
	}

	public String getWaresName() {
		if (order == null) {
			return "";
		}
		return order.WaresName;
	}
	public String getTransID() {
		if (order == null) {
			return "";
		}
		return order.TransID;
	}
	public String getLoginName() {
		if (account == null) {
			return "";
		}
		return account.LoginName;
	}
	
	// 是否支持钱包
	public boolean isSupportWallet() {
		return supportWallet;
	}
	
	/**
	 * Filled from the type-10 resource by both notifyAccountChanged overloads.
	 */
	private long balance;

	/**
	 * With a positive Discount, the product from ArithUtils.multiply of the price, 100 plus
	 * RechrRate, and the discount is divided by 100. Otherwise the product of the price and 100
	 * plus RechrRate is used undivided. intValue drops any fraction, a zero result becomes 1, and
	 * any exception, including a null current pay type, gives -1.
	 */
	public int getFinalChargePrice(int price) {
		int finalPrice = 0;
		try {
			if(currPaytypeSchema.Discount > 0){
				BigDecimal b = ArithUtils.multiply(String.valueOf(price), "1", String.valueOf(100+currPaytypeSchema.RechrRate), String.valueOf(currPaytypeSchema.Discount)).divide(new BigDecimal("100"));
				finalPrice = b.intValue();
			}else{
				BigDecimal b = ArithUtils.multiply(String.valueOf(price), "1", String.valueOf(100+currPaytypeSchema.RechrRate));
				finalPrice = b.intValue();
			}
			if(finalPrice == 0){
				finalPrice = 1; // 如果小于1分，默认以1分算
			}
			
		} catch (Exception e) {
			finalPrice = -1;
		}
		return finalPrice;
	}
	
	/**
	 * Saves the pay type number under a fixed preference key.
	 */
	public void updateLastPayType(Context context, final Paytype_Schema schema){
		new PreferencesHelper(context).put("last_pety_type_key", schema.PayType);
	}
	
	public int getFinalPay(){
		return getFinalPay(currPaytypeSchema);
	}

	/**
	 * The product from ArithUtils.multiply of the current fee's Price and this type's Discount is
	 * divided by 100 and truncated by intValue, so a product of 94905 gives 949.05 and then 949.
	 * Zero becomes 1, and a null fee or pay type gives -1.
	 */
	public int getFinalPay(Paytype_Schema paytypeSchema) {
		int finalPrice = 0;
		try {
			BigDecimal b = ArithUtils.multiply(String.valueOf(currFeeinfoSchema.Price), "1", String.valueOf(paytypeSchema.Discount)).divide(new BigDecimal("100"));
			finalPrice = b.intValue();
			if(finalPrice == 0){
				finalPrice = 1; // 如果小于1分，默认以1分算
			}
		} catch (Exception e) {
			finalPrice = -1;
		}
		return finalPrice;
	}
	
	public boolean isBankCardBind(){
		if (bankCardBinds == null || bankCardBinds.isEmpty())
			return false;
		return true;
	}
	public void clearBankCardBind(){
		if (bankCardBinds != null) // 该列表可能为空
			bankCardBinds.clear();
	}
	/**
	 * Returns null instead of throwing for an index outside the list.
	 */
	public PaySchemaBean getCurCardBind(int index) {
		if (bankCardBinds == null || bankCardBinds.isEmpty()){
			return null;
		}
		if(index >= 0 && index <bankCardBinds.size()){
			return (PaySchemaBean) bankCardBinds.get(index);
		}		
		return null;
	}

	/**
	 * Returns null rather than an empty list when no card is bound.
	 */
	public List getCardBindBeans() {
		if (bankCardBinds == null || bankCardBinds.isEmpty())
			return null;
		return bankCardBinds;
	}
	
	public String getUserType(){
		return account.AccountType;
	}
	
	/**
	 * Searches only the filtered list, so a type whose final price is below its Minpayfee is not
	 * found.
	 */
	public Paytype_Schema getPayType(int type){
		Paytype_Schema payTypeSchema = null;
		if (filterPaytypeList == null)
			return null;
		for(Object p : filterPaytypeList){
			payTypeSchema = (Paytype_Schema) p;
			if(payTypeSchema.PayType == type) {
				return payTypeSchema;
			}
		}
		return null;
	}
	/**
	 * 获取快捷支付类型
	 */
	public Paytype_Schema getChargeType(int type){
		Paytype_Schema payTypeSchema = null;
		if (chargetypeList == null)
			return null;
		for(Object p : chargetypeList){
			payTypeSchema = (Paytype_Schema) p;
			if(payTypeSchema.PayType == type) {
				return payTypeSchema;
			}
		}
		return null;
	}
}
