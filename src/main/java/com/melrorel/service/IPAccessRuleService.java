/*
 * Manages IP access rules stored through IPAccessRuleMapper and decides at login whether a client
 * address may proceed. Create, update, delete and activation calls only touch the database.
 * isAllowed reads the shared StaticKeys.IP_ACCESS_RULE_LIST, so rule changes take effect only
 * after reloadCacheIPAccessRuleList copies the active rows into it. isAllowed normalizes the
 * request IP, then checks exact rules, then CIDR ranges through isInCidr, then the catch-all rules
 * recognised by isAllIpRule. A white rule is any rule whose type is not BLACK. checkRepeat and
 * saveLog support editing by detecting duplicate rules and recording log entries.
 */
package com.melrorel.service;

import cn.hutool.core.net.NetUtil;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.IPAccessRule;
import com.melrorel.mapper.IPAccessRuleMapper;
import com.melrorel.util.HostUtil;
import com.melrorel.util.IpUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * IP 访问控制 业务类。
 *
 * <p>主要职责：
 * <ul>
 *     <li>维护 IP 黑名单 / 白名单规则的增删改查。</li>
 *     <li>刷新 {@link StaticKeys#IP_ACCESS_RULE_LIST} 缓存，供登录时判断来源 IP 使用。</li>
 *     <li>提供精确 IP 与 CIDR 范围的黑白名单匹配能力。</li>
 * </ul>
 */
@Service
public class IPAccessRuleService {

    /**
     * Static so that the static helper isInCidr can log the ranges it ignores.
     */
    private static final Logger logger = LoggerFactory.getLogger(IPAccessRuleService.class);

    @Autowired
    private IPAccessRuleMapper ipAccessRuleMapper;

    @Autowired
    private LogInfoService logInfoService;
    
    @Autowired  
    private CommonConfig commonConfig; 
    
   /**
    * PageHelper.startPage pages only the next query run on this thread, so the mapper call must
    * follow it directly; PageInfo then carries the page rows plus totals.
    */
   public PageInfo selectByParams(Map<String,Object> params,int currPage,int pageSize)  throws Exception {
	   //分页查询
	   PageHelper.startPage(currPage, pageSize);
	   List<IPAccessRule> list = ipAccessRuleMapper.selectByParams(params);
	   return new PageInfo<>(list);
   }
	 
   /**
    * Each call inserts a new row: any caller-supplied id and creation time are replaced by a fresh
    * UUID and the current time.
    */
   public void save(IPAccessRule ipAccessRule) throws Exception {
	   ipAccessRule.setId(UUIDUtil.getUUID());
	   ipAccessRule.setCreateTime(new Date());
	   // 保存前去除首尾空白，避免因输入错误导致规则无法匹配。
	   ipAccessRule.setHostCidr(ipAccessRule.getHostCidr().trim());
	   ipAccessRuleMapper.save(ipAccessRule);
   }

	/**
	 * Removes every listed id in one transaction and returns the number of rows the mapper reports
	 * deleted.
	 */
	@Transactional
	public int deleteById(String[] id) throws Exception {
		return ipAccessRuleMapper.deleteById(id);
	}

	public void updateById(IPAccessRule ipAccessRule) throws Exception {
		// Trims the same way save does, so edited values still compare equal to the trimmed
		// request IP in isAllowed.
		ipAccessRule.setHostCidr(ipAccessRule.getHostCidr().trim());
		ipAccessRuleMapper.updateById(ipAccessRule);
    }
    
    public IPAccessRule selectById(String id) throws Exception {
    	return ipAccessRuleMapper.selectById(id);
    }

	/**
	 * 刷新已启用的IP限制规则列表
	 * <p>
	 * 本方法会从数据库中查询所有 ACTIVE=1 的 IP 限制规则，并将结果写入
	 * {@link StaticKeys#IP_ACCESS_RULE_LIST} 中，供登录时的 IP 访问控制使用。
	 * 刷新失败时只记录错误日志，原缓存保持不变。
	 * </p>
	 */
	public void reloadCacheIPAccessRuleList() {
		try{
			Map<String,Object> params = new HashMap<>();
			params.put("active", "1");
			// Uses the unpaged query, so every active rule is loaded rather than one page.
			List<IPAccessRule> newList = selectAllByParams(params);
			// The list reference is swapped in a single assignment, and isAllowed copies the
			// reference before using it. A check that runs during a reload therefore sees either
			// the old list or the new one.
			StaticKeys.IP_ACCESS_RULE_LIST = newList;
		}catch(Exception e){
			logger.error("reloadIPAccessRuleList错误", e);
		}
	}

	/**
	 * 判断当前请求来源 IP 是否允许登录。
	 *
	 * <p>判断顺序：
	 * <ol>
	 *     <li>规则缓存为空（未加载或没有启用的规则）：直接放行。</li>
	 *     <li>拿不到来源 IP：拒绝；本机回环地址：放行。</li>
	 *     <li>命中精确 IP 黑名单：拒绝；命中精确 IP 白名单：放行。</li>
	 *     <li>命中黑名单 CIDR 范围：拒绝；命中白名单 CIDR 范围：放行。</li>
	 *     <li>黑名单配置了 0.0.0.0：拒绝；白名单配置了 0.0.0.0：放行。</li>
	 *     <li>配置了白名单但未命中：拒绝；其余情况放行。</li>
	 * </ol>
	 * CIDR 匹配基于 Hutool 的 {@link NetUtil#isInRange(String, String)}。
	 *
	 * @param request 当前请求，用于解析 IP
	 * @return true 允许继续认证，false 直接拒绝登录
	 */
	public boolean isAllowed(HttpServletRequest request) {
		// Initialized up front so the catch block can still log whatever address was resolved
		// before a failure.
		String ip = "";

		try {
			ip = IpUtil.getIpAddr(request);
			IpUtil.getIpLocation(ip);
			// Read once into a local, so every pass below works on the same snapshot even if a
			// reload replaces the shared list meanwhile.
			List<IPAccessRule> ruleList = StaticKeys.IP_ACCESS_RULE_LIST;

			// 0. 规则缓存未加载或没有任何启用的规则时，不做限制
			if (ruleList == null || ruleList.isEmpty()) {
				return true;
			}

			// 1. 拿不到来源 IP 时按拒绝处理，避免规则被绕过
			if (ip == null || ip.trim().isEmpty()) {
				logger.warn("无法获取来源IP，按拒绝登录处理");
				return false;
			}
			
			// 2. 规范化 IP
			ip = ip.trim().toLowerCase();
			
			// 2.1 IPv6 映射的 IPv4 地址（::ffff:x.x.x.x）还原为 IPv4
			if (ip.startsWith("::ffff:")) {
				ip = ip.substring(7);
			}
			
			// 2.2 本机回环地址（127.0.0.1 / ::1）永远允许登录
			if ("127.0.0.1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip)) {
				return true;
			}

			// ------------------------------------------------------------------------
			// 3. 遍历规则列表：精确 IP 黑名单命中立即拒绝，同时收集白名单与 0.0.0.0 全量规则的情况
			// ------------------------------------------------------------------------
			//
			// "0.0.0.0" 与 "0.0.0.0/0" 等价，都表示所有 IP：
			// - 在黑名单中：未命中任何白名单（精确 IP 或 CIDR）的 IP 都不允许登录；
			// - 在白名单中：未命中黑名单的 IP 都允许登录（黑名单里的 0.0.0.0 优先于白名单里的 0.0.0.0）。
			boolean hasWhiteRule = false;   // 是否存在任意白名单规则
			boolean whiteExactHit = false;  // 是否命中“精确白名单 IP（非 CIDR、非 0.0.0.0）”
			boolean blackAllIp = false;     // 是否存在“黑名单里 0.0.0.0（全量禁止）”的配置
			boolean whiteAllIp = false;     // 是否存在“白名单里 0.0.0.0（全量放行）”的配置

			for (IPAccessRule rule : ruleList) {
				String cidr = rule.getHostCidr();
				if (cidr == null || cidr.trim().isEmpty()) {
					continue; // 空规则直接跳过，避免 NPE
				}
				cidr = cidr.trim().toLowerCase();
				// Any type other than BLACK, in any letter case and including null, is treated as
				// a white rule.
				boolean isBlack = "BLACK".equalsIgnoreCase(rule.getRuleType());

				if (!isBlack) {
					hasWhiteRule = true; // 存在白名单配置，后续用于判断“是否启用了白名单模式”
				}

				// 3.1 特殊值：0.0.0.0 / 0.0.0.0/0 只记录标记，最后再按规则类型处理
				if (isAllIpRule(cidr)) {
					if (isBlack) {
						blackAllIp = true;
					} else {
						whiteAllIp = true;
					}
					continue;
				}

				// 3.2 精确 IP 规则（不含 /，一般为单个 IP）
				if (!cidr.contains("/")) {
					// Plain string equality: an address matches only when the rule text is written
					// identically after trimming and lowercasing.
					if (ip.equals(cidr)) {
						if (isBlack) {
							// 当前 IP 在黑名单中，直接拒绝
							logger.warn("IP在黑名单中，不允许登录：{}", ip);
							return false;
						} else {
							// 命中白名单，先记一笔，稍后在做最终放行判断时使用
							whiteExactHit = true;
						}
					}
				}
			}
			
			// 4. 命中精确白名单 IP（且未命中精确黑名单）→ 放行
			if (whiteExactHit) {
				return true;
			}

			// ------------------------------------------------------------------------
			// 5. 是否在黑名单 CIDR 范围内（排除 0.0.0.0 全量规则）
			// ------------------------------------------------------------------------
			for (IPAccessRule rule : ruleList) {
				if (!"BLACK".equalsIgnoreCase(rule.getRuleType())) {
					continue;
				}
				String cidr = rule.getHostCidr();
				// isAllIpRule trims its input, so a catch-all value with surrounding spaces is
				// still excluded here and left to the blackAllIp flag.
				if (cidr != null && cidr.contains("/") && !isAllIpRule(cidr) && isInCidr(ip, cidr.trim())) {
					logger.warn("IP在黑名单的IP范围中，不允许登录：ip={}，范围={}", ip, cidr);
					return false;
				}
			}

			// ------------------------------------------------------------------------
			// 6. 是否在白名单 CIDR 范围内（排除 0.0.0.0 全量规则）
			// ------------------------------------------------------------------------
			for (IPAccessRule rule : ruleList) {
				// 跳过黑名单规则，只看白名单 CIDR
				if ("BLACK".equalsIgnoreCase(rule.getRuleType())) {
					continue;
				}
				String cidr = rule.getHostCidr();
				if (cidr != null && cidr.contains("/") && !isAllIpRule(cidr) && isInCidr(ip, cidr.trim())) {
					// 命中正常白名单 CIDR 范围，放行
					return true;
				}
			}

			// 7. 黑名单为全量（0.0.0.0 / 0.0.0.0/0），且 IP 不在白名单中 → 拒绝
			if (blackAllIp) {
				logger.warn("黑名单配置了0.0.0.0（所有IP），且IP不在白名单中，不允许登录：{}", ip);
				return false;
			}

			// 8. 白名单为全量（0.0.0.0 / 0.0.0.0/0），且未命中黑名单 → 放行
			if (whiteAllIp) { 
				return true;
			}

			// 9. 配置了白名单但当前 IP 未命中任何白名单 → 拒绝
			if (hasWhiteRule) {
				logger.warn("IP不在白名单中，不允许登录：{}", ip);
				return false;
			}

			// 10. 未命中黑名单，也没有配置白名单 → 放行
			return true;
		} catch (Exception e) {
			// 出现任何异常时兜底为拒绝，避免因为异常导致“规则失效但允许登录”的安全漏洞。
			logger.error("IP访问控制判断异常，按拒绝登录处理：ip=" + ip, e);
			return false;
		}
	}
	
	/**
	 * 判断给定 IP 是否位于指定的 CIDR 范围内。
	 *
	 * 使用 Hutool 的 {@link NetUtil#isInRange(String, String)} 进行匹配。
	 * 如果配置的 CIDR 非法，仅记录警告并返回 false。
	 */
	private static boolean isInCidr(String ip, String cidr) {
		// Catching the exception here means one malformed range is simply skipped. Otherwise it
		// would reach the outer catch in isAllowed, which refuses the login.
		try {
			return NetUtil.isInRange(ip, cidr);
		} catch (Exception e) {
			logger.warn("IP范围匹配失败，已忽略该规则：ip={}，范围={}，原因：{}", ip, cidr, e.toString());
			return false;
		}
	}

	/**
	 * 判断 CIDR 是否代表“全量 IP”含义。
	 *
	 * 以下两种写法视为等价：
	 * <ul>
	 *     <li>0.0.0.0 （不带 /0 掩码）</li>
	 *     <li>0.0.0.0/0 （带 /0 掩码）</li>
	 * </ul>
	 * 在本类中，上述两种写法都会按“全量 IP 规则”处理：
	 * - 黑名单中配置 = 禁止所有未命中白名单的 IP 登录；
	 * - 白名单中配置 = 允许所有未命中黑名单的 IP 登录。
	 *
	 * @param cidr 规则中的 CIDR 配置值（方法内部会先 trim）
	 * @return true 表示该规则等价于“所有 IPv4 地址”
	 */
	private static boolean isAllIpRule(String cidr) {
		// Trims here because the CIDR passes in isAllowed call it with the untrimmed stored value.
		String c = cidr.trim();
		return "0.0.0.0".equals(c) || "0.0.0.0/0".equals(c);
	}

	/**
	 * Unpaged query; reloadCacheIPAccessRuleList and checkRepeat rely on it to return every
	 * matching row.
	 */
	public List<IPAccessRule> selectAllByParams(Map<String, Object> params) throws Exception {
		return ipAccessRuleMapper.selectAllByParams(params);
	}

	public int countByParams(Map<String,Object> params)  throws Exception {
		return ipAccessRuleMapper.countByParams(params);
	}

	/**
	 * Changes only the database rows; the login check sees the new flags only after
	 * reloadCacheIPAccessRuleList runs.
	 */
	public int updateActive(Map<String, Object> params) throws Exception {
		return ipAccessRuleMapper.updateActive(params);
	}

	/**
	 * 查询是否已存在相同的IP访问控制
	 */
	public boolean checkRepeat(HttpServletRequest request) {
		// Returns false for an empty hostCidr parameter and for any query error, as well as when
		// no matching rule exists.
		try {
			Map<String, Object> params = new HashMap<>();
			String hostCidr = request.getParameter("hostCidr");
			String ruleType = request.getParameter("ruleType");
			if (StringUtils.isEmpty(hostCidr)) {
				return false;
			}
			// Trimmed to match the value that save and updateById store; ruleType is passed
			// exactly as received.
			params.put("hostname", hostCidr.trim());
			params.put("ruleType", ruleType);
			List<IPAccessRule> list = selectAllByParams(params);
			if (list.size() <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.error("查询该IP访问控制是否重复错误", e);
			return false;
		}
	}


    /**
     * Does nothing for a null rule; otherwise it writes a log entry whose text combines the
     * requesting account, the action word and the rule's hostCidr.
     */
    public void saveLog(HttpServletRequest request, String action, IPAccessRule ipAccessRule) {
    	if(null ==  ipAccessRule) {
    		return;
    	}
        logInfoService.save(HostUtil.getAccountByRequest(request).getAccount() + action + "IP访问控制信息：" + ipAccessRule.getHostCidr(),
                "IP访问控制信息：" + ipAccessRule.getHostCidr(), "2");
    }
    
}
