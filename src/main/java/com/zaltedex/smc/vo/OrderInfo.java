/*
 * Holds the fields of a payment order request and turns them into a JSON object, optionally signed
 * with an MD5 digest. getOrderInfo and getOrderInfoJson call getOrderMapInfo, which on first use
 * copies every non-blank field into the shared result map and joins the values of the signed
 * fields, with no separators, into a signParam entry. getSignOriginal appends senderKey to that
 * string when signing from the client, and encryptMD5 hashes the result into signMsg. Because
 * result is built once and then reused, field setters other than setSenderKey and
 * setSignFromClient must be called before the first call to getOrderInfo, getOrderInfoJson or
 * getSignOriginal.
 */
package com.zaltedex.smc.vo;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Both the lazy fill of result and the signMsg write in getOrderInfoJson change instance state
 * without any locking.
 */
public class OrderInfo {

	/**
	 * 接口名称
	 */
	private String serviceCode = "B2CPayment";
	
	/**
	 * 接口版本
	 */
	private String version = "V4.1.1.1.1";
	
	/**
	 * 请求字符编码
	 */
	private String charset = "UTF-8";
	
	/**
	 * 流水号
	 */
	private String traceNo;
	
	/**
	 * 发送方ID
	 */
	private String senderId;
	
	/**
	 * 发送方时间
	 */
	private String sendTime;
	
	/**
	 * 订单号
	 */
	private String orderNo;
	
	/**
	 * 订单金额
	 */
	private String orderAmount;
	
	/**
	 * 订单时间
	 */
	private String orderTime;
	
	/**
	 * 交易币种
	 */
	private String currency;
	
	/**
	 * 支付方式
	 */
	private String payType;
	
	/**
	 * 支付通道
	 */
	private String payChannel;
	
	/**
	 * 机构号
	 */
	private String instCode;
	
	/**
	 * 页面通知URL
	 */
	private String pageUrl;
	
	/**
	 * 服务器通知URL
	 */
	private String notifyUrl;
	
	/**
	 * 商品ID
	 */
	private String productId;
	
	/**
	 * 商品名称
	 */
	private String productName;
	
	/**
	 * 商品数量
	 */
	private String productNum;
	
	/**
	 * 商品单价
	 */
	private String unitPrice;
	
	/**
	 * 商品描述
	 */
	private String productDesc;
	
	/**
	 * 商品URL地址
	 */
	private String productUrl;
	
	/**
	 * 卖家ID
	 */
	private String sellerId;
	
	/**
	 * 买家用户名
	 */
	private String buyerName;
	
	/**
	 * 买家ID
	 */
	private String buyerId;
	
	/**
	 * 买家联系方式
	 */
	private String buyerContact;
	
	/**
	 * 买家IP地址
	 */
	private String buyerIp;
	
	/**
	 * 买家支付账号
	 */
	private String depositId;
	
	/**
	 * 买家支付账号类型
	 */
	private String depositIdType;
	
	/**
	 * 付款方手机号
	 */
	private String payerMobileNo;
	
	/**
	 * 付款方鉴权票据
	 */
	private String payerAuthTicket;
	
	/**
	 * 商户会员ID
	 */
	private String merchantMemberId;
	
	/**
	 * 扩展字段1
	 */
	private String ext1;
	
	/**
	 * 扩展字段2
	 */
	private String ext2;
	
	/**
	 * 商户订单session标志
	 */
	private String sessionId;
	
	/**
	 * 认证令牌tokenId
	 */
	private String tokenId;
	
	/**
	 * 签名类型
	 * 默认为MD5
	 */
	private String signType  = "MD5";
	
	/**
	 * MD5签名密钥
	 * 客户端签名时追加在签名原串之后，对应的signMsg为大写MD5
	 */
	private String senderKey;
	
	/*
	 * 在客户端签名
	 * 为true时用签名原串和senderKey生成signMsg，默认为false
	 */
	private boolean signFromClient = false;
	
	/**
	 * 签名摘要
	 */
	private String signMsg;
	
	// 缓存的订单参数，包含signMsg后不再重新生成
	private Map result = new HashMap();
	

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of source as 32 lowercase hex digits, and callers
	 * upper-case it. Each byte is masked with 0xff so negative bytes print as 80 to ff. Values
	 * below 0x10 get a leading zero, so 0x0a becomes 0a rather than a, which keeps every byte at
	 * two characters.
	 */
	private String encryptMD5(String source) {
		StringBuffer sb = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source.getBytes("UTF-8"));
			byte[] bytes = md.digest();
			sb = new StringBuffer(2 * bytes.length);
			for (int i = 0; i < bytes.length; i++) {
				if ((bytes[i] & 0xff) < 0x10)
					sb.append("0");
				sb.append(Long.toHexString(bytes[i] & 0xff));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Builds the cached request map on first use. Fields are tested in a fixed order, and each
	 * non-blank one is stored under its own name and also appended to the signing string. Blank
	 * fields are skipped rather than appended as empty, and reordering these blocks changes every
	 * signature. Example: with only the defaults and traceNo T1 set, signParam is
	 * B2CPaymentV4.1.1.1.1UTF-8T1MD5.
	 */
	@SuppressWarnings("unchecked")
	private Map getOrderMapInfo() {
		// The map is rebuilt only when it lacks signMsg. The build always ends by storing signMsg,
		// so later calls return the same map even if fields have since changed.
		if (result.size() <= 0 || !result.containsKey("signMsg")) {
			StringBuilder params = new StringBuilder();
			if (!isEmpty(serviceCode)) {
				result.put("serviceCode", serviceCode);
				params.append(serviceCode);
			}
			if (!isEmpty(version)) {
				result.put("version", version);
				params.append(version);
			}
			if (!isEmpty(charset)) {
				// The map entry is always the literal UTF-8, while the signing string gets the
				// value of the charset field, so the two differ when setCharset is given anything
				// else.
				result.put("charset", "UTF-8");
				params.append(charset);
			}
			if (!isEmpty(traceNo)) {
				result.put("traceNo", traceNo);
				params.append(traceNo);
			}
			if (!isEmpty(senderId)) {
				result.put("senderId", senderId);
				params.append(senderId);
			}
			if (!isEmpty(sendTime)) {
				result.put("sendTime", sendTime);
				params.append(sendTime);
			}
			if (!isEmpty(orderNo)) {
				result.put("orderNo", orderNo);
				params.append(orderNo);
			}
			if (!isEmpty(orderAmount)) {
				result.put("orderAmount", orderAmount);
				params.append(orderAmount);
			}
			if (!isEmpty(orderTime)) {
				result.put("orderTime", orderTime);
				params.append(orderTime);
			}
			if (!isEmpty(currency)) {
				result.put("currency", currency);
				params.append(currency);
			}
			if (!isEmpty(payType)) {
				result.put("payType", payType);
				params.append(payType);
			}
			if (!isEmpty(payChannel)) {
				result.put("payChannel", payChannel);
				params.append(payChannel);
			}
			if (!isEmpty(instCode)) {
				result.put("instCode", instCode);
				params.append(instCode);
			}
			if (!isEmpty(pageUrl)) {
				result.put("pageUrl", pageUrl);
				params.append(pageUrl);
			}
			if (!isEmpty(notifyUrl)) {
				result.put("notifyUrl", notifyUrl);
				params.append(notifyUrl);
			}
			if (!isEmpty(productId)) {
				result.put("productId", productId);
				params.append(productId);
			}
			if (!isEmpty(productName)) {
				result.put("productName", productName);
				params.append(productName);
			}
			if (!isEmpty(productNum)) {
				result.put("productNum", productNum);
				params.append(productNum);
			}
			if (!isEmpty(unitPrice)) {
				result.put("unitPrice", unitPrice);
				params.append(unitPrice);
			}
			if (!isEmpty(productDesc)) {
				result.put("productDesc", productDesc);
				params.append(productDesc);
			}
			if (!isEmpty(productUrl)) {
				result.put("productUrl", productUrl);
				params.append(productUrl);
			}
			if (!isEmpty(sellerId)) {
				result.put("sellerId", sellerId);
				params.append(sellerId);
			}
			if (!isEmpty(buyerName)) {
				result.put("buyerName", buyerName);
				params.append(buyerName);
			}
			if (!isEmpty(buyerId)) {
				result.put("buyerId", buyerId);
				params.append(buyerId);
			}
			if (!isEmpty(buyerContact)) {
				result.put("buyerContact", buyerContact);
				params.append(buyerContact);
			}
			if (!isEmpty(buyerIp)) {
				result.put("buyerIp", buyerIp);
				params.append(buyerIp);
			}
			if (!isEmpty(depositId)) {
				result.put("depositId", depositId);
				params.append(depositId);
			}
			if (!isEmpty(depositIdType)) {
				result.put("depositIdType", depositIdType);
				params.append(depositIdType);
			}
			if (!isEmpty(payerMobileNo)) {
				result.put("payerMobileNo", payerMobileNo);
				params.append(payerMobileNo);
			}
			if (!isEmpty(payerAuthTicket)) {
				result.put("payerAuthTicket", payerAuthTicket);
				params.append(payerAuthTicket);
			}
			if (!isEmpty(merchantMemberId)) {
				result.put("merchantMemberId", merchantMemberId);
				params.append(merchantMemberId);
			}
			if (!isEmpty(ext1)) {
				result.put("ext1", ext1);
				params.append(ext1);
			}
			if (!isEmpty(ext2)) {
				result.put("ext2", ext2);
				params.append(ext2);
			}
			if (!isEmpty(signType)) {
				result.put("signType", signType);
				params.append(signType);
			}
			
			// signParam is the unkeyed signing string. It stays in the map for getSignOriginal and
			// is removed from the JSON in getOrderInfoJson.
			result.put("signParam", params.toString());
			// sessionId and tokenId are sent but are not part of the signed string, because they
			// are added after signParam is fixed.
			if (!isEmpty(sessionId)) {
				result.put("sessionId", sessionId);
			}
			if (!isEmpty(tokenId)) {
				result.put("tokenId", tokenId);
			}
			
			// Empty placeholder that marks the map as built. getOrderInfoJson overwrites it only
			// when signing from the client.
			result.put("signMsg", "");
		}
		return result;
	}

	/**
	 * Reads signParam from the built map. When signFromClient is true and senderKey is non-blank,
	 * it returns signParam with senderKey appended directly, so ...MD5 with key k gives ...MD5k.
	 * Otherwise it returns signParam unchanged. senderKey and signFromClient are read on each
	 * call, so unlike the other fields they take effect after the map is cached.
	 */
	private String getSignOriginal(Map params) {
		String signParam = (String) params.get("signParam");
		if(!isEmpty(senderKey) && signFromClient){
			StringBuilder signParams = new StringBuilder(String.valueOf(signParam));
			signParams.append(senderKey);
			return signParams.toString();
		}
		return signParam;
	}

	/**
	 * Treats null and whitespace-only strings as blank. Non-blank values are stored untrimmed, so
	 * surrounding spaces reach both the map and the signing string.
	 */
	private boolean isEmpty(String str) {
		return str == null || "".equals(str.trim());
	}

	public String getBuyerContact() {
		return buyerContact;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public String getBuyerIp() {
		return buyerIp;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public String getCharset() {
		return charset;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDepositId() {
		return depositId;
	}

	public String getDepositIdType() {
		return depositIdType;
	}

	public String getExt1() {
		return ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public String getInstCode() {
		return instCode;
	}

	public String getMerchantMemberId() {
		return merchantMemberId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	/**
	 * Serialized form of getOrderInfoJson, so each call rebuilds the JSON and, when signing from
	 * the client, recomputes signMsg.
	 */
	public String getOrderInfo() {
		return getOrderInfoJson().toString();
	}
	
	/**
	 * Produces the request JSON from the cached map. When signFromClient is true, signMsg is the
	 * upper-case MD5 of the signing string; otherwise it stays the empty placeholder. If senderKey
	 * is blank while signFromClient is true, the bare signParam is hashed.
	 */
	public JSONObject getOrderInfoJson(){
		Map params = getOrderMapInfo();
		String signOriginal = getSignOriginal(params);
		if(signFromClient && signOriginal != null){
			// Writes into the cached map itself, so the signature stays there for later calls.
			// toUpperCase changes only the hex letters a to f.
			params.put("signMsg", encryptMD5(signOriginal).toUpperCase(Locale.getDefault()));
		}
		JSONObject obj = new JSONObject(params);
		// signParam is used only for signing and is removed here so it is not part of the sent
		// JSON.
		obj.remove("signParam");
		return obj;
	}
	
	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayerAuthTicket() {
		return payerAuthTicket;
	}

	public String getPayerMobileNo() {
		return payerMobileNo;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductNum() {
		return productNum;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderKey() {
		return senderKey;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns only what setSignMsg stored. The signature sent in the JSON lives in the cached map,
	 * not in this field.
	 */
	public String getSignMsg() {
		return signMsg;
	}

	/**
	 * Public view of the string that gets hashed, including senderKey when client signing is on.
	 * Calling it also builds and freezes the cached map.
	 */
	public String getSignOriginal() {
		return getSignOriginal(getOrderMapInfo());
	}

	public String getSignType() {
		return signType;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getVersion() {
		return version;
	}

	public boolean isSignFromClient() {
		return signFromClient;
	}

	/**
	 * Setters only store the value. Apart from setSenderKey and setSignFromClient, changes made
	 * after the map is first built do not reach the output.
	 */
	public void setBuyerContact(String buyerContact) {
		this.buyerContact = buyerContact;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public void setBuyerIp(String buyerIp) {
		this.buyerIp = buyerIp;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDepositId(String depositId) {
		this.depositId = depositId;
	}

	public void setDepositIdType(String depositIdType) {
		this.depositIdType = depositIdType;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setInstCode(String instCode) {
		this.instCode = instCode;
	}

	public void setMerchantMemberId(String merchantMemberId) {
		this.merchantMemberId = merchantMemberId;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayerAuthTicket(String payerAuthTicket) {
		this.payerAuthTicket = payerAuthTicket;
	}

	public void setPayerMobileNo(String payerMobileNo) {
		this.payerMobileNo = payerMobileNo;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderKey(String senderKey) {
		this.senderKey = senderKey;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Takes effect on the next getOrderInfoJson call even after the map is cached, since the flag
	 * is read at signing time.
	 */
	public void setSignFromClient(boolean signFromClient) {
		this.signFromClient = signFromClient;
	}

	public void setSignMsg(String signMsg) {
		this.signMsg = signMsg;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}
