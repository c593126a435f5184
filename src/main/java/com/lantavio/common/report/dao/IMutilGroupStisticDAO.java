/*
 * Contract for MutilGroupStistic entities, adding paged listing driven by a query DTO.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.MutilGroupStisticQueryDTO;
import com.lantavio.common.report.entity.MutilGroupStistic;

public interface IMutilGroupStisticDAO extends IEntityDAO<MutilGroupStistic> {

	public PageDTO findPager(MutilGroupStisticQueryDTO qdto, int start,
			int limit);
}
