package bejo.jsonapi;

public class ApiError
{
	public enum ErrorType
	{
		ERROR_URL_NOTFOUND,
		ERROR_PARSING_DATA,
		NO_ERROR,
		ERROR_EMPTY_DATA,
		ERROR_STATE,
		ERROR_LOGIN,
		WOO_ERROR,
		WOO_ERROR_EMPTY,
	}

	public String ErrorMessage = "";
	public String ErrorDetails = "";
	public ErrorType Error = ErrorType.NO_ERROR;

	public ApiError()
	{
	}

	public ApiError(ErrorType e, String Message)
	{
		ErrorMessage = Message;
		Error = e;
	}

	public ApiError(ErrorType e, String Message, String Details)
	{
		ErrorMessage = Message;
		Error = e;
		ErrorDetails = Details;
	}

	/**
	 * Gives just the type name when there is no message, e.g. "ERROR_LOGIN", else "ERROR_LOGIN ->"
	 * plus the message.
	 */
	@Override
	public String toString()
	{
		if ("".equals(ErrorMessage))
			return Error.toString();
		else return Error + " ->" + ErrorMessage;
	}
}
