package com.sollavo.mobile_manager.model.payload;

/**
 * Having no members, a content object carries only its subclass's fields.
 */
public class PayloadContent {
	//Empty base type for anything that can be set as the content of a Payload.
}
