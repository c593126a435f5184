package com.lantavio.common.dto;

import java.io.Serializable;

import org.springframework.beans.BeanUtils;

/**
 * Base of the DTOs; copies same-named properties between a DTO and its entity.
 */
public class BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static void dto2entity(Object dto, Object entity) {
		BeanUtils.copyProperties(dto, entity);
	}

	public static void entity2dto(Object entity, Object dto) {
		BeanUtils.copyProperties(entity, dto);
	}
}
